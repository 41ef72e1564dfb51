package com.fenvidex.codeword.data;

/**
 * One promo row. The colours are ARGB hex text such as "FF336699".
 */
public class Promo {

    public String title;
    public String image;
    public String target;
    public String colour1;
    public String colour2;
    public String colour3;
    public boolean promote;
}
