/*
 * Resolves a country from either its numeric calling code or its two-letter letter code, and
 * prepares phone numbers and SQL WHERE fragments for matching stored numbers. getCountryByCode
 * walks one long chain of case-insensitive string comparisons and returns a freshly built
 * SmsRecord for the first entry that matches, or null. normalizeNumbers rewrites an array of
 * numbers in place, cutting long numbers down to their last seven characters. The two builders
 * turn an array of numbers into either an OR-joined suffix LIKE clause or an IN list, with single
 * quotes doubled. The class holds no state and all its methods are static. When normalized tails
 * are passed to buildLikeQuery, each becomes a '%tail' pattern, so a stored number matches
 * whenever it ends with those seven characters.
 */
package com.bratavio.sdk.callblock.dbprovider;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.sdk.blocker.model.SmsRecord;

/**
 * Static-only helper with no fields; each method works solely on its arguments, and no call
 * depends on an earlier one.
 */
public class PhoneNumberUtils2 {

	/**
	 * The lookup is an ordered list of if checks, and each check accepts either the numeric code
	 * or the letter code of one entry; the first check that is true returns. Several entries share
	 * a numeric code, so position in the chain decides which country such a code yields, while
	 * letter codes resolve each entry on its own. Each call builds a new SmsRecord from the name,
	 * the letter code, the numeric code and "0", which every entry in the chain passes as its
	 * fourth value. Input that matches no entry falls through to the null at the end.
	 */
	public static SmsRecord getCountryByCode(String code) {

		// The trim is used only for this emptiness test, so null, "" and "   " return null here. A
		// non-blank code keeps its surrounding spaces for the comparisons below, so " 91" matches
		// no entry and reaches the final null. Codes are compared as whole strings, so prefixed
		// forms such as "+91" or "0091" also find nothing.
		if ((null == code) || (code.trim().length() < 1)) {
			return null;
		}

		// equalsIgnoreCase matters only for the letter codes, so "in", "In" and "IN" all return
		// India; digits have no case. The numeric and letter forms of one entry produce identical
		// records.
		if (code.equalsIgnoreCase("91") || code.equalsIgnoreCase("IN")) {
			return (new SmsRecord("India","IN","91",
					"0"));
		}
		if (code.equalsIgnoreCase("92") || code.equalsIgnoreCase("PK")) {
			return (new SmsRecord("Pakistan","PK","92",
					"0"));
		}
		// Every block below follows the same pattern of one numeric code and one letter code per
		// entry. Adding an entry means inserting a block, and where it sits relative to blocks
		// with the same numeric code decides whether the numeric form can ever reach it.
		if (code.equalsIgnoreCase("81") || code.equalsIgnoreCase("JP")) {
			return (new SmsRecord("Japan","JP","81",
					"0"));
		}
		// Italy claims "39" here, ahead of the Holy See entry further down, so a numeric lookup of
		// "39" returns Italy and the Holy See record can only be reached through "VA".
		if (code.equalsIgnoreCase("39") || code.equalsIgnoreCase("IT")) {
			return (new SmsRecord("Italy","IT","39",
					"0"));
		}
		if (code.equalsIgnoreCase("33") || code.equalsIgnoreCase("FR")) {
			return (new SmsRecord("France","FR","33",
					"0"));
		}
		if (code.equalsIgnoreCase("86") || code.equalsIgnoreCase("CN")) {
			return (new SmsRecord("China","CN","86",
					"0"));
		}
		// Australia owns "61" because it comes before Christmas Island; moving either block
		// changes which country "61" returns.
		if (code.equalsIgnoreCase("61") || code.equalsIgnoreCase("AU")) {
			return (new SmsRecord("Australia","AU","61",
					"0"));
		}
		if (code.equalsIgnoreCase("43") || code.equalsIgnoreCase("AT")) {
			return (new SmsRecord("Austria","AT","43",
					"0"));
		}
		if (code.equalsIgnoreCase("49") || code.equalsIgnoreCase("DE")) {
			return (new SmsRecord("Germany","DE","49",
					"0"));
		}
		if (code.equalsIgnoreCase("93") || code.equalsIgnoreCase("AF")) {
			return (new SmsRecord("Afghanistan","AF","93",
					"0"));
		}
		if (code.equalsIgnoreCase("355") || code.equalsIgnoreCase("AL")) {
			return (new SmsRecord("Albania","AL","355",
					"0"));
		}
		if (code.equalsIgnoreCase("213") || code.equalsIgnoreCase("DZ")) {
			return (new SmsRecord("Algeria","DZ","213",
					"0"));
		}
		// The four-digit codes that begin with 1 are different strings from "1". Because the
		// comparison is exact equality, not prefix matching, "1684" matches only here and is never
		// caught by the "1" checks later in the chain.
		if (code.equalsIgnoreCase("1684") || code.equalsIgnoreCase("AS")) {
			return (new SmsRecord("American Samoa","AS","1684",
					"0"));
		}
		if (code.equalsIgnoreCase("376") || code.equalsIgnoreCase("AD")) {
			return (new SmsRecord("Andorra","AD","376",
					"0"));
		}
		if (code.equalsIgnoreCase("244") || code.equalsIgnoreCase("AO")) {
			return (new SmsRecord("Angola","AO","244",
					"0"));
		}
		if (code.equalsIgnoreCase("1264") || code.equalsIgnoreCase("AI")) {
			return (new SmsRecord("Anguilla","AI","1264",
					"0"));
		}
		// Norfolk Island further down also uses "672"; Antarctica comes first, so "672" returns
		// Antarctica, and Norfolk Island needs "NF".
		if (code.equalsIgnoreCase("672") || code.equalsIgnoreCase("AQ")) {
			return (new SmsRecord("Antarctica","AQ","672",
					"0"));
		}
		if (code.equalsIgnoreCase("1268") || code.equalsIgnoreCase("AG")) {
			return (new SmsRecord("Antigua and Barbuda","AG","1268",
					"0"));
		}
		if (code.equalsIgnoreCase("54") || code.equalsIgnoreCase("AR")) {
			return (new SmsRecord("Argentina","AR","54",
					"0"));
		}
		if (code.equalsIgnoreCase("374") || code.equalsIgnoreCase("AM")) {
			return (new SmsRecord("Armenia","AM","374",
					"0"));
		}
		if (code.equalsIgnoreCase("297") || code.equalsIgnoreCase("AW")) {
			return (new SmsRecord("Aruba","AW","297",
					"0"));
		}
		if (code.equalsIgnoreCase("994") || code.equalsIgnoreCase("AZ")) {
			return (new SmsRecord("Azerbaijan","AZ","994",
					"0"));
		}
		if (code.equalsIgnoreCase("1242") || code.equalsIgnoreCase("BS")) {
			return (new SmsRecord("Bahamas","BS","1242",
					"0"));
		}
		if (code.equalsIgnoreCase("973") || code.equalsIgnoreCase("BH")) {
			return (new SmsRecord("Bahrain","BH","973",
					"0"));
		}
		if (code.equalsIgnoreCase("880") || code.equalsIgnoreCase("BD")) {
			return (new SmsRecord("Bangladesh","BD","880",
					"0"));
		}
		if (code.equalsIgnoreCase("1246") || code.equalsIgnoreCase("BB")) {
			return (new SmsRecord("Barbados","BB","1246",
					"0"));
		}
		if (code.equalsIgnoreCase("375") || code.equalsIgnoreCase("BY")) {
			return (new SmsRecord("Belarus","BY","375",
					"0"));
		}
		if (code.equalsIgnoreCase("32") || code.equalsIgnoreCase("BE")) {
			return (new SmsRecord("Belgium","BE","32",
					"0"));
		}
		if (code.equalsIgnoreCase("501") || code.equalsIgnoreCase("BZ")) {
			return (new SmsRecord("Belize","BZ","501",
					"0"));
		}
		if (code.equalsIgnoreCase("229") || code.equalsIgnoreCase("BJ")) {
			return (new SmsRecord("Benin","BJ","229",
					"0"));
		}
		if (code.equalsIgnoreCase("1441") || code.equalsIgnoreCase("BM")) {
			return (new SmsRecord("Bermuda","BM","1441",
					"0"));
		}
		if (code.equalsIgnoreCase("975") || code.equalsIgnoreCase("BT")) {
			return (new SmsRecord("Bhutan","BT","975",
					"0"));
		}
		if (code.equalsIgnoreCase("591") || code.equalsIgnoreCase("BO")) {
			return (new SmsRecord("Bolivia","BO","591",
					"0"));
		}
		if (code.equalsIgnoreCase("387") || code.equalsIgnoreCase("BA")) {
			return (new SmsRecord("Bosnia and Herzegovina","BA","387",
					"0"));
		}
		if (code.equalsIgnoreCase("267") || code.equalsIgnoreCase("BW")) {
			return (new SmsRecord("Botswana","BW","267",
					"0"));
		}
		if (code.equalsIgnoreCase("55") || code.equalsIgnoreCase("BR")) {
			return (new SmsRecord("Brazil","BR","55",
					"0"));
		}
		if (code.equalsIgnoreCase("1284") || code.equalsIgnoreCase("VG")) {
			return (new SmsRecord("British Virgin Islands","VG","1284",
					"0"));
		}
		if (code.equalsIgnoreCase("673") || code.equalsIgnoreCase("BN")) {
			return (new SmsRecord("Brunei","BN","673",
					"0"));
		}
		if (code.equalsIgnoreCase("359") || code.equalsIgnoreCase("BG")) {
			return (new SmsRecord("Bulgaria","BG","359",
					"0"));
		}
		if (code.equalsIgnoreCase("226") || code.equalsIgnoreCase("BF")) {
			return (new SmsRecord("Burkina Faso","BF","226",
					"0"));
		}
		if (code.equalsIgnoreCase("95") || code.equalsIgnoreCase("MM")) {
			return (new SmsRecord("Burma","MM","95",
					"0"));
		}
		if (code.equalsIgnoreCase("257") || code.equalsIgnoreCase("BI")) {
			return (new SmsRecord("Burundi","BI","257",
					"0"));
		}
		if (code.equalsIgnoreCase("855") || code.equalsIgnoreCase("KH")) {
			return (new SmsRecord("Cambodia","KH","855",
					"0"));
		}
		if (code.equalsIgnoreCase("237") || code.equalsIgnoreCase("CM")) {
			return (new SmsRecord("Cameroon","CM","237",
					"0"));
		}
		// Canada is the first entry for "1", ahead of Puerto Rico and the United States, so a
		// lookup of "1" returns Canada. Example: getCountryByCode("1") stops here, while
		// getCountryByCode("US") fails this test and goes on down to the United States block.
		if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("CA")) {
			return (new SmsRecord("Canada","CA","1",
					"0"));
		}
		if (code.equalsIgnoreCase("238") || code.equalsIgnoreCase("CV")) {
			return (new SmsRecord("Cape Verde","CV","238",
					"0"));
		}
		if (code.equalsIgnoreCase("1345") || code.equalsIgnoreCase("KY")) {
			return (new SmsRecord("Cayman Islands","KY","1345",
					"0"));
		}
		if (code.equalsIgnoreCase("236") || code.equalsIgnoreCase("CF")) {
			return (new SmsRecord("Central African Republic","CF","236",
					"0"));
		}
		if (code.equalsIgnoreCase("235") || code.equalsIgnoreCase("TD")) {
			return (new SmsRecord("Chad","TD","235",
					"0"));
		}
		if (code.equalsIgnoreCase("56") || code.equalsIgnoreCase("CL")) {
			return (new SmsRecord("Chile","CL","56",
					"0"));
		}
		// A numeric "61" never gets this far, since the Australia check above returns first; only
		// "CX" selects Christmas Island.
		if (code.equalsIgnoreCase("61") || code.equalsIgnoreCase("CX")) {
			return (new SmsRecord("Christmas Island","CX","61",
					"0"));
		}
		if (code.equalsIgnoreCase("57") || code.equalsIgnoreCase("CO")) {
			return (new SmsRecord("Colombia","CO","57",
					"0"));
		}
		if (code.equalsIgnoreCase("269") || code.equalsIgnoreCase("KM")) {
			return (new SmsRecord("Comoros","KM","269",
					"0"));
		}
		if (code.equalsIgnoreCase("682") || code.equalsIgnoreCase("CK")) {
			return (new SmsRecord("Cook Islands","CK","682",
					"0"));
		}
		if (code.equalsIgnoreCase("506") || code.equalsIgnoreCase("CR")) {
			return (new SmsRecord("Costa Rica","CR","506",
					"0"));
		}
		if (code.equalsIgnoreCase("385") || code.equalsIgnoreCase("HR")) {
			return (new SmsRecord("Croatia","HR","385",
					"0"));
		}
		if (code.equalsIgnoreCase("53") || code.equalsIgnoreCase("CU")) {
			return (new SmsRecord("Cuba","CU","53",
					"0"));
		}
		if (code.equalsIgnoreCase("357") || code.equalsIgnoreCase("CY")) {
			return (new SmsRecord("Cyprus","CY","357",
					"0"));
		}
		if (code.equalsIgnoreCase("420") || code.equalsIgnoreCase("CZ")) {
			return (new SmsRecord("Czech Republic","CZ","420",
					"0"));
		}
		if (code.equalsIgnoreCase("243") || code.equalsIgnoreCase("CD")) {
			return (new SmsRecord("Democratic Republic of the Congo","CD","243",
					"0"));
		}
		if (code.equalsIgnoreCase("45") || code.equalsIgnoreCase("DK")) {
			return (new SmsRecord("Denmark","DK","45",
					"0"));
		}
		if (code.equalsIgnoreCase("253") || code.equalsIgnoreCase("DJ")) {
			return (new SmsRecord("Djibouti","DJ","253",
					"0"));
		}
		if (code.equalsIgnoreCase("1767") || code.equalsIgnoreCase("DM")) {
			return (new SmsRecord("Dominica","DM","1767",
					"0"));
		}
		if (code.equalsIgnoreCase("1809") || code.equalsIgnoreCase("DO")) {
			return (new SmsRecord("Dominican Republic","DO","1809",
					"0"));
		}
		if (code.equalsIgnoreCase("593") || code.equalsIgnoreCase("EC")) {
			return (new SmsRecord("Ecuador","EC","593",
					"0"));
		}
		if (code.equalsIgnoreCase("20") || code.equalsIgnoreCase("EG")) {
			return (new SmsRecord("Egypt","EG","20",
					"0"));
		}
		if (code.equalsIgnoreCase("503") || code.equalsIgnoreCase("SV")) {
			return (new SmsRecord("El Salvador","SV","503",
					"0"));
		}
		if (code.equalsIgnoreCase("240") || code.equalsIgnoreCase("GQ")) {
			return (new SmsRecord("Equatorial Guinea","GQ","240",
					"0"));
		}
		if (code.equalsIgnoreCase("291") || code.equalsIgnoreCase("ER")) {
			return (new SmsRecord("Eritrea","ER","291",
					"0"));
		}
		if (code.equalsIgnoreCase("372") || code.equalsIgnoreCase("EE")) {
			return (new SmsRecord("Estonia","EE","372",
					"0"));
		}
		if (code.equalsIgnoreCase("251") || code.equalsIgnoreCase("ET")) {
			return (new SmsRecord("Ethiopia","ET","251",
					"0"));
		}
		if (code.equalsIgnoreCase("500") || code.equalsIgnoreCase("FK")) {
			return (new SmsRecord("Falkland Islands","FK","500",
					"0"));
		}
		if (code.equalsIgnoreCase("298") || code.equalsIgnoreCase("FO")) {
			return (new SmsRecord("Faroe Islands","FO","298",
					"0"));
		}
		if (code.equalsIgnoreCase("679") || code.equalsIgnoreCase("FJ")) {
			return (new SmsRecord("Fiji","FJ","679",
					"0"));
		}
		if (code.equalsIgnoreCase("358") || code.equalsIgnoreCase("FI")) {
			return (new SmsRecord("Finland","FI","358",
					"0"));
		}
		if (code.equalsIgnoreCase("689") || code.equalsIgnoreCase("PF")) {
			return (new SmsRecord("French Polynesia","PF","689",
					"0"));
		}
		if (code.equalsIgnoreCase("241") || code.equalsIgnoreCase("GA")) {
			return (new SmsRecord("Gabon","GA","241",
					"0"));
		}
		if (code.equalsIgnoreCase("220") || code.equalsIgnoreCase("GM")) {
			return (new SmsRecord("Gambia","GM","220",
					"0"));
		}
		if (code.equalsIgnoreCase("995") || code.equalsIgnoreCase("GE")) {
			return (new SmsRecord("Georgia","GE","995",
					"0"));
		}
		if (code.equalsIgnoreCase("233") || code.equalsIgnoreCase("GH")) {
			return (new SmsRecord("Ghana","GH","233",
					"0"));
		}
		if (code.equalsIgnoreCase("350") || code.equalsIgnoreCase("GI")) {
			return (new SmsRecord("Gibraltar","GI","350",
					"0"));
		}
		if (code.equalsIgnoreCase("30") || code.equalsIgnoreCase("GR")) {
			return (new SmsRecord("Greece","GR","30",
					"0"));
		}
		if (code.equalsIgnoreCase("299") || code.equalsIgnoreCase("GL")) {
			return (new SmsRecord("Greenland","GL","299",
					"0"));
		}
		if (code.equalsIgnoreCase("1473") || code.equalsIgnoreCase("GD")) {
			return (new SmsRecord("Grenada","GD","1473",
					"0"));
		}
		if (code.equalsIgnoreCase("1671") || code.equalsIgnoreCase("GU")) {
			return (new SmsRecord("Guam","GU","1671",
					"0"));
		}
		if (code.equalsIgnoreCase("502") || code.equalsIgnoreCase("GT")) {
			return (new SmsRecord("Guatemala","GT","502",
					"0"));
		}
		if (code.equalsIgnoreCase("224") || code.equalsIgnoreCase("GN")) {
			return (new SmsRecord("Guinea","GN","224",
					"0"));
		}
		if (code.equalsIgnoreCase("245") || code.equalsIgnoreCase("GW")) {
			return (new SmsRecord("Guinea-Bissau","GW","245",
					"0"));
		}
		if (code.equalsIgnoreCase("592") || code.equalsIgnoreCase("GY")) {
			return (new SmsRecord("Guyana","GY","592",
					"0"));
		}
		if (code.equalsIgnoreCase("509") || code.equalsIgnoreCase("HT")) {
			return (new SmsRecord("Haiti","HT","509",
					"0"));
		}
		// Reached only through "VA", because a "39" input has already returned Italy.
		if (code.equalsIgnoreCase("39") || code.equalsIgnoreCase("VA")) {
			return (new SmsRecord("Holy See (Vatican City)","VA","39",
					"0"));
		}

		if (code.equalsIgnoreCase("504") || code.equalsIgnoreCase("HN")) {
			return (new SmsRecord("Honduras","HN","504",
					"0"));
		}
		if (code.equalsIgnoreCase("852") || code.equalsIgnoreCase("HK")) {
			return (new SmsRecord("Hong Kong","HK","852",
					"0"));
		}
		if (code.equalsIgnoreCase("36") || code.equalsIgnoreCase("HU")) {
			return (new SmsRecord("Hungary","HU","36",
					"0"));
		}
		if (code.equalsIgnoreCase("354") || code.equalsIgnoreCase("IS")) {
			return (new SmsRecord("Iceland","IS","354",
					"0"));
		}
		if (code.equalsIgnoreCase("62") || code.equalsIgnoreCase("ID")) {
			return (new SmsRecord("Indonesia","ID","62",
					"0"));
		}
		if (code.equalsIgnoreCase("98") || code.equalsIgnoreCase("IR")) {
			return (new SmsRecord("Iran","IR","98",
					"0"));
		}
		if (code.equalsIgnoreCase("964") || code.equalsIgnoreCase("IQ")) {
			return (new SmsRecord("Iraq","IQ","964",
					"0"));
		}
		if (code.equalsIgnoreCase("353") || code.equalsIgnoreCase("IE")) {
			return (new SmsRecord("Ireland","IE","353",
					"0"));
		}
		// Isle of Man comes before the United Kingdom, so "44" returns Isle of Man; "GB" is needed
		// to get the United Kingdom record.
		if (code.equalsIgnoreCase("44") || code.equalsIgnoreCase("IM")) {
			return (new SmsRecord("Isle of Man","IM","44",
					"0"));
		}
		if (code.equalsIgnoreCase("972") || code.equalsIgnoreCase("IL")) {
			return (new SmsRecord("Israel","IL","972",
					"0"));
		}
		if (code.equalsIgnoreCase("225") || code.equalsIgnoreCase("CI")) {
			return (new SmsRecord("Ivory Coast","CI","225",
					"0"));
		}
		if (code.equalsIgnoreCase("1876") || code.equalsIgnoreCase("JM")) {
			return (new SmsRecord("Jamaica","JM","1876",
					"0"));
		}
		if (code.equalsIgnoreCase("962") || code.equalsIgnoreCase("JO")) {
			return (new SmsRecord("Jordan","JO","962",
					"0"));
		}
		// Kazakhstan comes before Russia, so "7" returns Kazakhstan, and Russia can only be
		// reached through "RU".
		if (code.equalsIgnoreCase("7") || code.equalsIgnoreCase("KZ")) {
			return (new SmsRecord("Kazakhstan","KZ","7",
					"0"));
		}
		if (code.equalsIgnoreCase("254") || code.equalsIgnoreCase("KE")) {
			return (new SmsRecord("Kenya","KE","254",
					"0"));
		}
		if (code.equalsIgnoreCase("686") || code.equalsIgnoreCase("KI")) {
			return (new SmsRecord("Kiribati","KI","686",
					"0"));
		}

		if (code.equalsIgnoreCase("965") || code.equalsIgnoreCase("KW")) {
			return (new SmsRecord("Kuwait","KW","965",
					"0"));
		}
		if (code.equalsIgnoreCase("996") || code.equalsIgnoreCase("KG")) {
			return (new SmsRecord("Kyrgyzstan","KG","996",
					"0"));
		}
		if (code.equalsIgnoreCase("856") || code.equalsIgnoreCase("LA")) {
			return (new SmsRecord("Laos","LA","856",
					"0"));
		}
		if (code.equalsIgnoreCase("371") || code.equalsIgnoreCase("LV")) {
			return (new SmsRecord("Latvia","LV","371",
					"0"));
		}
		if (code.equalsIgnoreCase("961") || code.equalsIgnoreCase("LB")) {
			return (new SmsRecord("Lebanon","LB","961",
					"0"));
		}
		if (code.equalsIgnoreCase("266") || code.equalsIgnoreCase("LS")) {
			return (new SmsRecord("Lesotho","LS","266",
					"0"));
		}
		if (code.equalsIgnoreCase("231") || code.equalsIgnoreCase("LR")) {
			return (new SmsRecord("Liberia","LR","231",
					"0"));
		}
		if (code.equalsIgnoreCase("218") || code.equalsIgnoreCase("LY")) {
			return (new SmsRecord("Libya","LY","218",
					"0"));
		}
		if (code.equalsIgnoreCase("423") || code.equalsIgnoreCase("LI")) {
			return (new SmsRecord("Liechtenstein","LI","423",
					"0"));
		}
		if (code.equalsIgnoreCase("370") || code.equalsIgnoreCase("LT")) {
			return (new SmsRecord("Lithuania","LT","370",
					"0"));
		}
		if (code.equalsIgnoreCase("352") || code.equalsIgnoreCase("LU")) {
			return (new SmsRecord("Luxembourg","LU","352",
					"0"));
		}
		if (code.equalsIgnoreCase("853") || code.equalsIgnoreCase("MO")) {
			return (new SmsRecord("Macau","MO","853",
					"0"));
		}
		if (code.equalsIgnoreCase("389") || code.equalsIgnoreCase("MK")) {
			return (new SmsRecord("Macedonia","MK","389",
					"0"));
		}
		if (code.equalsIgnoreCase("261") || code.equalsIgnoreCase("MG")) {
			return (new SmsRecord("Madagascar","MG","261",
					"0"));
		}
		if (code.equalsIgnoreCase("265") || code.equalsIgnoreCase("MW")) {
			return (new SmsRecord("Malawi","MW","265",
					"0"));
		}
		if (code.equalsIgnoreCase("60") || code.equalsIgnoreCase("MY")) {
			return (new SmsRecord("Malaysia","MY","60",
					"0"));
		}
		if (code.equalsIgnoreCase("960") || code.equalsIgnoreCase("MV")) {
			return (new SmsRecord("Maldives","MV","960",
					"0"));
		}
		if (code.equalsIgnoreCase("223") || code.equalsIgnoreCase("ML")) {
			return (new SmsRecord("Mali","ML","223",
					"0"));
		}
		if (code.equalsIgnoreCase("356") || code.equalsIgnoreCase("MT")) {
			return (new SmsRecord("Malta","MT","356",
					"0"));
		}
		if (code.equalsIgnoreCase("692") || code.equalsIgnoreCase("MH")) {
			return (new SmsRecord("Marshall Islands","MH","692",
					"0"));
		}
		if (code.equalsIgnoreCase("222") || code.equalsIgnoreCase("MR")) {
			return (new SmsRecord("Mauritania","MR","222",
					"0"));
		}
		if (code.equalsIgnoreCase("230") || code.equalsIgnoreCase("MU")) {
			return (new SmsRecord("Mauritius","MU","230",
					"0"));
		}
		if (code.equalsIgnoreCase("262") || code.equalsIgnoreCase("YT")) {
			return (new SmsRecord("Mayotte","YT","262",
					"0"));
		}
		if (code.equalsIgnoreCase("52") || code.equalsIgnoreCase("MX")) {
			return (new SmsRecord("Mexico","MX","52",
					"0"));
		}
		if (code.equalsIgnoreCase("691") || code.equalsIgnoreCase("FM")) {
			return (new SmsRecord("Micronesia","FM","691",
					"0"));
		}
		if (code.equalsIgnoreCase("373") || code.equalsIgnoreCase("MD")) {
			return (new SmsRecord("Moldova","MD","373",
					"0"));
		}
		if (code.equalsIgnoreCase("377") || code.equalsIgnoreCase("MC")) {
			return (new SmsRecord("Monaco","MC","377",
					"0"));
		}
		if (code.equalsIgnoreCase("976") || code.equalsIgnoreCase("MN")) {
			return (new SmsRecord("Mongolia","MN","976",
					"0"));
		}
		if (code.equalsIgnoreCase("382") || code.equalsIgnoreCase("ME")) {
			return (new SmsRecord("Montenegro","ME","382",
					"0"));
		}
		if (code.equalsIgnoreCase("1664") || code.equalsIgnoreCase("MS")) {
			return (new SmsRecord("Montserrat","MS","1664",
					"0"));
		}
		if (code.equalsIgnoreCase("212") || code.equalsIgnoreCase("MA")) {
			return (new SmsRecord("Morocco","MA","212",
					"0"));
		}
		if (code.equalsIgnoreCase("258") || code.equalsIgnoreCase("MZ")) {
			return (new SmsRecord("Mozambique","MZ","258",
					"0"));
		}
		if (code.equalsIgnoreCase("264") || code.equalsIgnoreCase("NA")) {
			return (new SmsRecord("Namibia","NA","264",
					"0"));
		}
		if (code.equalsIgnoreCase("674") || code.equalsIgnoreCase("NR")) {
			return (new SmsRecord("Nauru","NR","674",
					"0"));
		}
		if (code.equalsIgnoreCase("977") || code.equalsIgnoreCase("NP")) {
			return (new SmsRecord("Nepal","NP","977",
					"0"));
		}
		if (code.equalsIgnoreCase("31") || code.equalsIgnoreCase("NL")) {
			return (new SmsRecord("Netherlands","NL","31",
					"0"));
		}
		if (code.equalsIgnoreCase("599") || code.equalsIgnoreCase("AN")) {
			return (new SmsRecord("Netherlands Antilles","AN","599",
					"0"));
		}
		if (code.equalsIgnoreCase("687") || code.equalsIgnoreCase("NC")) {
			return (new SmsRecord("New Caledonia","NC","687",
					"0"));
		}
		if (code.equalsIgnoreCase("64") || code.equalsIgnoreCase("NZ")) {
			return (new SmsRecord("New Zealand","NZ","64",
					"0"));
		}
		if (code.equalsIgnoreCase("505") || code.equalsIgnoreCase("NI")) {
			return (new SmsRecord("Nicaragua","NI","505",
					"0"));
		}
		if (code.equalsIgnoreCase("227") || code.equalsIgnoreCase("NE")) {
			return (new SmsRecord("Niger","NE","227",
					"0"));
		}
		if (code.equalsIgnoreCase("234") || code.equalsIgnoreCase("NG")) {
			return (new SmsRecord("Nigeria","NG","234",
					"0"));
		}
		if (code.equalsIgnoreCase("683") || code.equalsIgnoreCase("NU")) {
			return (new SmsRecord("Niue","NU","683",
					"0"));
		}
		// Only "NF" gets here, because Antarctica has already taken "672".
		if (code.equalsIgnoreCase("672") || code.equalsIgnoreCase("NF")) {
			return (new SmsRecord("Norfolk Island","NF","672",
					"0"));
		}
		if (code.equalsIgnoreCase("850") || code.equalsIgnoreCase("KP")) {
			return (new SmsRecord("North Korea","KP","850",
					"0"));
		}
		if (code.equalsIgnoreCase("1670") || code.equalsIgnoreCase("MP")) {
			return (new SmsRecord("Northern Mariana Islands","MP","1670",
					"0"));
		}
		if (code.equalsIgnoreCase("47") || code.equalsIgnoreCase("NO")) {
			return (new SmsRecord("Norway","NO","47",
					"0"));
		}
		if (code.equalsIgnoreCase("968") || code.equalsIgnoreCase("OM")) {
			return (new SmsRecord("Oman","OM","968",
					"0"));
		}
		if (code.equalsIgnoreCase("680") || code.equalsIgnoreCase("PW")) {
			return (new SmsRecord("Palau","PW","680",
					"0"));
		}
		if (code.equalsIgnoreCase("507") || code.equalsIgnoreCase("PA")) {
			return (new SmsRecord("Panama","PA","507",
					"0"));
		}
		if (code.equalsIgnoreCase("675") || code.equalsIgnoreCase("PG")) {
			return (new SmsRecord("Papua New Guinea","PG","675",
					"0"));
		}
		if (code.equalsIgnoreCase("595") || code.equalsIgnoreCase("PY")) {
			return (new SmsRecord("Paraguay","PY","595",
					"0"));
		}
		if (code.equalsIgnoreCase("51") || code.equalsIgnoreCase("PE")) {
			return (new SmsRecord("Peru","PE","51",
					"0"));
		}
		if (code.equalsIgnoreCase("63") || code.equalsIgnoreCase("PH")) {
			return (new SmsRecord("Philippines","PH","63",
					"0"));
		}
		if (code.equalsIgnoreCase("870") || code.equalsIgnoreCase("PN")) {
			return (new SmsRecord("Pitcairn Islands","PN","870",
					"0"));
		}
		if (code.equalsIgnoreCase("48") || code.equalsIgnoreCase("PL")) {
			return (new SmsRecord("Poland","PL","48",
					"0"));
		}
		if (code.equalsIgnoreCase("351") || code.equalsIgnoreCase("PT")) {
			return (new SmsRecord("Portugal","PT","351",
					"0"));
		}
		// Only "PR" reaches this branch, since "1" has already returned Canada.
		if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("PR")) {
			return (new SmsRecord("Puerto Rico","PR","1",
					"0"));
		}
		if (code.equalsIgnoreCase("974") || code.equalsIgnoreCase("QA")) {
			return (new SmsRecord("Qatar","QA","974",
					"0"));
		}
		if (code.equalsIgnoreCase("242") || code.equalsIgnoreCase("CG")) {
			return (new SmsRecord("Republic of the Congo","CG","242",
					"0"));
		}
		if (code.equalsIgnoreCase("40") || code.equalsIgnoreCase("RO")) {
			return (new SmsRecord("Romania","RO","40",
					"0"));
		}
		// Only "RU" can select this entry; numeric "7" stopped at Kazakhstan.
		if (code.equalsIgnoreCase("7") || code.equalsIgnoreCase("RU")) {
			return (new SmsRecord("Russia","RU","7",
					"0"));
		}
		if (code.equalsIgnoreCase("250") || code.equalsIgnoreCase("RW")) {
			return (new SmsRecord("Rwanda","RW","250",
					"0"));
		}
		if (code.equalsIgnoreCase("590") || code.equalsIgnoreCase("BL")) {
			return (new SmsRecord("Saint Barthelemy","BL","590",
					"0"));
		}
		if (code.equalsIgnoreCase("290") || code.equalsIgnoreCase("SH")) {
			return (new SmsRecord("Saint Helena","SH","290",
					"0"));
		}
		if (code.equalsIgnoreCase("1869") || code.equalsIgnoreCase("KN")) {
			return (new SmsRecord("Saint Kitts and Nevis","KN","1869",
					"0"));
		}
		if (code.equalsIgnoreCase("1758") || code.equalsIgnoreCase("LC")) {
			return (new SmsRecord("Saint Lucia","LC","1758",
					"0"));
		}
		if (code.equalsIgnoreCase("1599") || code.equalsIgnoreCase("MF")) {
			return (new SmsRecord("Saint Martin","MF","1599",
					"0"));
		}
		if (code.equalsIgnoreCase("508") || code.equalsIgnoreCase("PM")) {
			return (new SmsRecord("Saint Pierre and Miquelon","PM","508",
					"0"));
		}
		if (code.equalsIgnoreCase("1784") || code.equalsIgnoreCase("VC")) {
			return (new SmsRecord("Saint Vincent and the Grenadines","VC","1784",
					"0"));
		}
		if (code.equalsIgnoreCase("685") || code.equalsIgnoreCase("WS")) {
			return (new SmsRecord("Samoa","WS","685",
					"0"));
		}
		if (code.equalsIgnoreCase("378") || code.equalsIgnoreCase("SM")) {
			return (new SmsRecord("San Marino","SM","378",
					"0"));
		}
		if (code.equalsIgnoreCase("239") || code.equalsIgnoreCase("ST")) {
			return (new SmsRecord("Sao Tome and Principe","ST","239",
					"0"));
		}
		if (code.equalsIgnoreCase("966") || code.equalsIgnoreCase("SA")) {
			return (new SmsRecord("Saudi Arabia","SA","966",
					"0"));
		}
		if (code.equalsIgnoreCase("221") || code.equalsIgnoreCase("SN")) {
			return (new SmsRecord("Senegal","SN","221",
					"0"));
		}
		if (code.equalsIgnoreCase("381") || code.equalsIgnoreCase("RS")) {
			return (new SmsRecord("Serbia","RS","381",
					"0"));
		}
		if (code.equalsIgnoreCase("248") || code.equalsIgnoreCase("SC")) {
			return (new SmsRecord("Seychelles","SC","248",
					"0"));
		}
		if (code.equalsIgnoreCase("232") || code.equalsIgnoreCase("SL")) {
			return (new SmsRecord("Sierra Leone","SL","232",
					"0"));
		}
		if (code.equalsIgnoreCase("65") || code.equalsIgnoreCase("SG")) {
			return (new SmsRecord("Singapore","SG","65",
					"0"));
		}
		if (code.equalsIgnoreCase("421") || code.equalsIgnoreCase("SK")) {
			return (new SmsRecord("Slovakia","SK","421",
					"0"));
		}
		if (code.equalsIgnoreCase("386") || code.equalsIgnoreCase("SI")) {
			return (new SmsRecord("Slovenia","SI","386",
					"0"));
		}
		if (code.equalsIgnoreCase("677") || code.equalsIgnoreCase("SB")) {
			return (new SmsRecord("Solomon Islands","SB","677",
					"0"));
		}
		if (code.equalsIgnoreCase("252") || code.equalsIgnoreCase("SO")) {
			return (new SmsRecord("Somalia","SO","252",
					"0"));
		}
		if (code.equalsIgnoreCase("27") || code.equalsIgnoreCase("ZA")) {
			return (new SmsRecord("South Africa","ZA","27",
					"0"));
		}
		if (code.equalsIgnoreCase("82") || code.equalsIgnoreCase("KR")) {
			return (new SmsRecord("South Korea","KR","82",
					"0"));
		}
		if (code.equalsIgnoreCase("34") || code.equalsIgnoreCase("ES")) {
			return (new SmsRecord("Spain","ES","34",
					"0"));
		}
		if (code.equalsIgnoreCase("94") || code.equalsIgnoreCase("LK")) {
			return (new SmsRecord("Sri Lanka","LK","94",
					"0"));
		}
		if (code.equalsIgnoreCase("249") || code.equalsIgnoreCase("SD")) {
			return (new SmsRecord("Sudan","SD","249",
					"0"));
		}
		if (code.equalsIgnoreCase("597") || code.equalsIgnoreCase("SR")) {
			return (new SmsRecord("Suriname","SR","597",
					"0"));
		}
		if (code.equalsIgnoreCase("268") || code.equalsIgnoreCase("SZ")) {
			return (new SmsRecord("Swaziland","SZ","268",
					"0"));
		}
		if (code.equalsIgnoreCase("46") || code.equalsIgnoreCase("SE")) {
			return (new SmsRecord("Sweden","SE","46",
					"0"));
		}
		if (code.equalsIgnoreCase("41") || code.equalsIgnoreCase("CH")) {
			return (new SmsRecord("Switzerland","CH","41",
					"0"));
		}
		if (code.equalsIgnoreCase("963") || code.equalsIgnoreCase("SY")) {
			return (new SmsRecord("Syria","SY","963",
					"0"));
		}
		if (code.equalsIgnoreCase("886") || code.equalsIgnoreCase("TW")) {
			return (new SmsRecord("Taiwan","TW","886",
					"0"));
		}
		if (code.equalsIgnoreCase("992") || code.equalsIgnoreCase("TJ")) {
			return (new SmsRecord("Tajikistan","TJ","992",
					"0"));
		}
		if (code.equalsIgnoreCase("255") || code.equalsIgnoreCase("TZ")) {
			return (new SmsRecord("Tanzania","TZ","255",
					"0"));
		}
		if (code.equalsIgnoreCase("66") || code.equalsIgnoreCase("TH")) {
			return (new SmsRecord("Thailand","TH","66",
					"0"));
		}
		if (code.equalsIgnoreCase("670") || code.equalsIgnoreCase("TL")) {
			return (new SmsRecord("Timor-Leste","TL","670",
					"0"));
		}
		if (code.equalsIgnoreCase("228") || code.equalsIgnoreCase("TG")) {
			return (new SmsRecord("Togo","TG","228",
					"0"));
		}
		if (code.equalsIgnoreCase("690") || code.equalsIgnoreCase("TK")) {
			return (new SmsRecord("Tokelau","TK","690",
					"0"));
		}
		if (code.equalsIgnoreCase("676") || code.equalsIgnoreCase("TO")) {
			return (new SmsRecord("Tonga","TO","676",
					"0"));
		}
		if (code.equalsIgnoreCase("1868") || code.equalsIgnoreCase("TT")) {
			return (new SmsRecord("Trinidad and Tobago","TT","1868",
					"0"));
		}
		if (code.equalsIgnoreCase("216") || code.equalsIgnoreCase("TN")) {
			return (new SmsRecord("Tunisia","TN","216",
					"0"));
		}
		if (code.equalsIgnoreCase("90") || code.equalsIgnoreCase("TR")) {
			return (new SmsRecord("Turkey","TR","90",
					"0"));
		}
		if (code.equalsIgnoreCase("993") || code.equalsIgnoreCase("TM")) {
			return (new SmsRecord("Turkmenistan","TM","993",
					"0"));
		}
		if (code.equalsIgnoreCase("1649") || code.equalsIgnoreCase("TC")) {
			return (new SmsRecord("Turks and Caicos Islands","TC","1649",
					"0"));
		}

		if (code.equalsIgnoreCase("688") || code.equalsIgnoreCase("TV")) {
			return (new SmsRecord("Tuvalu","TV","688",
					"0"));
		}
		if (code.equalsIgnoreCase("256") || code.equalsIgnoreCase("UG")) {
			return (new SmsRecord("Uganda","UG","256",
					"0"));
		}
		if (code.equalsIgnoreCase("380") || code.equalsIgnoreCase("UA")) {
			return (new SmsRecord("Ukraine","UA","380",
					"0"));
		}
		if (code.equalsIgnoreCase("971") || code.equalsIgnoreCase("AE")) {
			return (new SmsRecord("United Arab Emirates","AE","971",
					"0"));
		}
		// "44" never arrives here; only "GB" selects the United Kingdom.
		if (code.equalsIgnoreCase("44") || code.equalsIgnoreCase("GB")) {
			return (new SmsRecord("United Kingdom","GB","44",
					"0"));
		}
		// Only "US" reaches this entry, because numeric "1" returned Canada far above.
		if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("US")) {
			return (new SmsRecord("United States","US","1",
					"0"));
		}
		if (code.equalsIgnoreCase("598") || code.equalsIgnoreCase("UY")) {
			return (new SmsRecord("Uruguay","UY","598",
					"0"));
		}
		if (code.equalsIgnoreCase("1340") || code.equalsIgnoreCase("VI")) {
			return (new SmsRecord("US Virgin Islands","VI","1340",
					"0"));
		}
		if (code.equalsIgnoreCase("998") || code.equalsIgnoreCase("UZ")) {
			return (new SmsRecord("Uzbekistan","UZ","998",
					"0"));
		}
		if (code.equalsIgnoreCase("678") || code.equalsIgnoreCase("VU")) {
			return (new SmsRecord("Vanuatu","VU","678",
					"0"));
		}
		if (code.equalsIgnoreCase("58") || code.equalsIgnoreCase("VE")) {
			return (new SmsRecord("Venezuela","VE","58",
					"0"));
		}
		if (code.equalsIgnoreCase("84") || code.equalsIgnoreCase("VN")) {
			return (new SmsRecord("Vietnam","VN","84",
					"0"));
		}
		if (code.equalsIgnoreCase("681") || code.equalsIgnoreCase("WF")) {
			return (new SmsRecord("Wallis and Futuna","WF","681",
					"0"));
		}
		if (code.equalsIgnoreCase("970") || code.equalsIgnoreCase("PS")) {
			return (new SmsRecord("West Bank","PS","970",
					"0"));
		}
		if (code.equalsIgnoreCase("967") || code.equalsIgnoreCase("YE")) {
			return (new SmsRecord("Yemen","YE","967",
					"0"));
		}
		if (code.equalsIgnoreCase("260") || code.equalsIgnoreCase("ZM")) {
			return (new SmsRecord("Zambia","ZM","260",
					"0"));
		}
		if (code.equalsIgnoreCase("263") || code.equalsIgnoreCase("ZW")) {
			return (new SmsRecord("Zimbabwe","ZW","263",
					"0"));
		}

		// Anything that matches no entry ends here with null, including unknown numeric codes,
		// letter codes outside the chain and input padded with whitespace, so callers must handle
		// a null result.
		return null;
	}

	/**
	 * Normalizes each number in place and returns the same array object, so the caller's array
	 * changes too and no copy is made. A null array throws NullPointerException when its length is
	 * read, and an empty array is returned untouched.
	 */
	public static String[] normalizeNumbers(String[] phnNumArr) {
		String number;
		// len is read once, which is fine because the loop only replaces elements and never
		// changes the array's length.
		for (int i = 0, len = phnNumArr.length; i < len; i++) {
			// Each element is replaced by whatever PhoneNumbers.stripSeparators returns for it,
			// and the length test below runs on that stripped value, so separators do not count
			// toward the ten-character threshold.
			number = PhoneNumbers.stripSeparators(phnNumArr[i]);

			// numbers of 10 or more digits keep only their last 7 digits
			if (number.length() >= 10) {
				// substring(length - 7, length) keeps the tail. Example: "9876543210" has length
				// 10, so the start index is 3 and the result is "6543210". A nine-character value
				// such as "123456789" is left as it is, so short numbers keep every character
				// while long ones are cut to exactly seven.
				number = number.substring((number.length() - 7),
						number.length());
			}

			// Writing back into phnNumArr is what makes the change visible to the caller, because
			// the returned reference is this same array.
			phnNumArr[i] = number;
		}
		return phnNumArr;
	}

	/**
	 * Builds a clause matching the column against each number as a suffix, joined with OR.
	 */
	public static String buildLikeQuery(String tableColumnName, String[] numberList) {
		// For column "num" and numbers {"123", "45"} the result is num LIKE '%123' OR num LIKE
		// '%45'. The leading '%', with no trailing one, is what turns each term into a suffix
		// match.
		StringBuffer buffer = new StringBuffer();
		// The loop has no condition, so its only exit is the return when i reaches the last index.
		// With an empty array, numberList[0] is read before that check and throws
		// ArrayIndexOutOfBoundsException, so callers must pass at least one number. A null element
		// throws NullPointerException at replace.
		for (int i = 0, len = numberList.length; ; i++) {
			// The column name is inserted unchanged and repeated once per number, so it must
			// already be a valid column reference.
			buffer.append(tableColumnName + " LIKE ");

			// Doubling single quotes keeps a quote inside a number from ending the SQL string
			// literal, so a value O'1 becomes '%O''1'. Only quotes are rewritten, so a '%' or '_'
			// inside a number keeps its LIKE wildcard meaning.
			buffer.append("'%" + numberList[i].replace("'", "''") + "'");
			// Every term except the last is followed by " OR ", and the last one triggers logging
			// and the return instead, so the clause never ends with a dangling OR. For a single
			// number len - 1 is 0, and the first pass goes straight to the return.
			if (i < len - 1) {
				buffer.append(" OR ");
			} else if (i == len - 1) {
				buffer.append("");
				// The finished clause is logged under the tag "CALL_BLOCKER_SDK" at level 1 before
				// it is returned, so the log holds the exact numbers being matched.
				LogHelper.log("CALL_BLOCKER_SDK", 1,
						"Final Query: " + buffer.toString());
				return buffer.toString();
			}
		}
	}

	/**
	 * Builds an IN clause matching the column against the given numbers.
	 */
	public static String buildInQuery(String tableColumnName, String[] numberList) {
		// Example: column "num" with {"123", "45"} yields num IN ('123','45'), and a single number
		// yields num IN ('123'). The opening parenthesis is written before the loop and the
		// closing one only on the last pass, so the returned list is always balanced.
		StringBuffer buffer = new StringBuffer();
		buffer.append(tableColumnName).append(" IN (");
		// As in buildLikeQuery, the missing loop condition leaves the last-index return as the
		// only exit. An empty array throws ArrayIndexOutOfBoundsException at numberList[0], and no
		// clause is produced.
		for (int i = 0, len = numberList.length; ; i++) {
			// Each number becomes a quoted literal with any embedded single quotes doubled. There
			// is no '%', so only exact values match, and a seven-character tail from
			// normalizeNumbers matches only a stored value equal to it.
			buffer.append("'" + numberList[i].replace("'", "''") + "'");

			// Commas go only between elements, so no trailing comma comes before the closing
			// parenthesis.
			if (i < len - 1) {
				buffer.append(",");
			} else if (i == len - 1) {
				buffer.append(")");
				// Logs the finished IN clause with the same tag and level as buildLikeQuery, just
				// before returning it.
				LogHelper.log("CALL_BLOCKER_SDK", 1,
						"Final Query: " + buffer.toString());
				return buffer.toString();
			}
		}
	}

}
