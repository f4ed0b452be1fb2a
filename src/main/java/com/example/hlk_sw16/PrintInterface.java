/*
 * Declares one callback that takes a single string of information.
 */
package com.example.hlk_sw16;

public  interface PrintInterface  
{  
    public  void  printf(String info);  
}
