/*
 * One URL entry of a Domain's urls list, holding its categories as an int array.
 */
package com.bratavio.urlcategory;

//Model class
class UrlEntry
{
    public String urlId;
    public String urlMd5;
    public String urlOperation;
    public int[] urlCategories;
}
