/*
 * Offers static ad entry points that take no action: both OpenAd overloads return -1, IsAddOpened
 * and the four position getters return 0, and ShowAdOffers and CloseAd return at once.
 */
package com.sz.comm;

public class AdManager
{
  public static  boolean m_inited = false;

	public static void ShowAdOffers(String INadName, String INparam)
	{
	
	}

  
    
	public static int OpenAd( int INx, int INy, int INwidth, int INheight )
	{
		return -1;			
	}
	  
	
  public static int OpenAd( int INx, int INy )
	{
  	return -1;			
	}

	
	public  static int IsAddOpened()
	{
  	return 0;
	}
	
	public static void CloseAd()
	{

	}

	public static int GetRight()
	{
		return 0;
	}
	
	public static int GetBottom()
	{
		return 0;
	}
	
	
	public static int GetAdLeft()
	{
		return 0;
	}

	
	public static int GetAdTop()
	{
		return 0;
	}
}
