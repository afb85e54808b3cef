package com.bratavio.websec;

//---------------------------------------------------------------------------------------------
/** This class holds various information about Web Category.<br></br>
<P EXCLUDE=true>
*** <br></br>
*** GENERAL DESCRIPTION<br></br>
***		It contains      <br></br>
*** 		m_iCatId					: Category ID  <br></br>
*** 		m_strCategoryName			: Category Name<br></br>
*** 		m_strDescription			: Category description<br></br><ul>
*** 		m_iRealCategoriesCnt		: Total real categories in this group<br></br>
*** 		m_iarrRealCatIds			: The array of Real Cat ids<br></br></ul>
*** 
**/
//---------------------------------------------------------------------------------------------
class WebcatMappingInfo
{
	int		m_iCatId;					/* Category ID */
	String	m_strCategoryName;			/* Category Name */
	String	m_strDescription;			/* Category description */
	int[]	m_iarrRealCatIds;			/* arrays with real category */
	int		m_iRealCategoriesCnt;		/* Total real categories in this group */
}
