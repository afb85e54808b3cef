/*
 * Builds the parental-control category rows for display and the list of blocked category ids from
 * the engine's categories. The stored reset-to-default flag decides whether default categories are
 * fetched. Labels come from a string-array resource indexed by category id. A row is selected when
 * its category is not allowed.
 */
package com.bratavio.platform.websecurity.controller.settings;

import android.content.Context;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.websecurity.InitTask;
import com.bratavio.platform.websecurity.controller.ParentalControlListItem;
import com.bratavio.platform.websecurity.controller.WebSecurityEngineHelper;
import com.bratavio.sdk.webblock.BlockWebsiteManager;
import com.bratavio.websec.WSCategory;

import java.util.Vector;

public class ParentalControlCategories
{

	public static ParentalControlListItem[] getParentalControlItems()
	{
		ParentalControlListItem [] listItems = null;
		WSCategory categories [] = null;
		if( WebSecuritySettingsController.isResetToDefaultCategories() )
			categories = loadCategories( true );
		else
			categories = loadCategories( false );
		listItems = buildListItems( categories );
		return listItems;
	}

	public static WSCategory[] loadCategories( boolean status )
	{
		return WebSecurityEngineHelper.getCategories2(status);
	}

	public static boolean applyCategoryState( boolean status, int id ) 
	{
		return BlockWebsiteManager.setCategoryBlocked(status, id);
	}

	static ParentalControlListItem [] buildListItems( WSCategory [] categories )
	{
		ParentalControlListItem [] items = null;
		if( null == categories )
			return null;
		else
		{
			// Ids are treated as 1-based: id 1 reads strings[0] and id 5 reads strings[4]. An id
			// of 0, or one larger than the array length, throws ArrayIndexOutOfBoundsException.
			final int TOTAL_CATEGORY_BASE = 1;
			int size = categories.length;
			Context context = ApplicationManager.getInstance().getContext();
			String [] strings = context.getResources().getStringArray(
			    InitTask.phone_lbl_pc_categories_arr );
			items = new ParentalControlListItem [size];
			
			for( int i = 0; i < size; i++ )
			{
				// A null element throws NullPointerException here, whereas
				// collectBlockedCategoryIds skips null elements.
				int categoryId = categories[i].m_iCategoryID;
				items[i] = new ParentalControlListItem( categoryId,
				    strings[ categoryId - TOTAL_CATEGORY_BASE], !categories[i].m_bAllow );
			}
			return items;
		}
	}
	
	public static String [ ] collectBlockedCategoryIds()
	{
		String [ ] arrCategoryId = null;
		WSCategory [ ] aWSCategory = WebSecurityEngineHelper.getCategories2(WebSecuritySettingsController.isResetToDefaultCategories());
		if(null==aWSCategory)
		{
			return null;
		}
		
		final Vector <String> vBlockedCategories = new Vector<String>( );		
		for ( WSCategory eachAWSCategory : aWSCategory )
		{
			if(null == eachAWSCategory)
			{
				continue;
			}
			
			// Blocked means m_bAllow is false, which matches the selected flag in buildListItems.
			// Ids are added as decimal strings in the engine's order.
			if(false == eachAWSCategory.m_bAllow)
			{
				vBlockedCategories.add( String.valueOf(eachAWSCategory.m_iCategoryID) );
			}
		}
		
		// If no category is blocked the result is an empty array, whereas a null engine result
		// gives null.
		arrCategoryId = new String[vBlockedCategories.size()];
		vBlockedCategories.copyInto(arrCategoryId);
		return arrCategoryId;
	}
}
