/*
 * Builds the JSON requests sent to the categorization server and turns its replies into Domain,
 * DomainBatch, InternalParameter and SuffixListParameter objects. Each request builder puts an
 * action code in "a" and the licence in "l", then hands the JSON text to getProcessedRequest,
 * which compresses, encrypts and encodes it. Each response handler first runs processResponse,
 * which undoes those steps in reverse order, then parses the JSON and treats any nonzero "rc" as a
 * failure. Failures are logged and reported by returning null rather than a partly filled object.
 * The registration and internal-parameter handlers also update and save BlockedUrlStore, and
 * parseInternalParameter can set the static suffixListLastModified.
 */
package com.bratavio.urlcategory;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import com.bratavio.codec.compression.CompressionService;
import com.bratavio.codec.crypto.EncryptionService;
import com.bratavio.codec.encoding.EncoderService;
import com.bratavio.lib.logging.LogHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReqRespFactory {
  /**
   * Shared, mutable suffix-list timestamp, starting at 0. The only writer here is
   * parseInternalParameter, and only when it is called with isLMTNeeded true and the string has an
   * "slmt" key.
   */
  public static long suffixListLastModified = 0;

  /**
   * Builds the action "1" request for one URL and returns the encoded string, or null if
   * validation, JSON building or getProcessedRequest fails. The JSON carries the URL, licence,
   * last URL id, dname and hType under short keys the server expects.
   */
  static String getUrlCategorizationRequest(String domainUrl, int latestUrlId, String licence, String hType, String dname) {

    String requestJson = null;

    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. getUrlCategorizationRequest");

    // Checks run in this order and stop at the first failure: blank URL, then blank licence, then
    // a negative latestUrlId. A latestUrlId of 0 is accepted, and dname and hType are not checked
    // at all.
    if (StringUtils.isBlank(domainUrl)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid input url.");
    } else if (StringUtils.isBlank(licence)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid license key.");
    } else if (latestUrlId < 0) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid input last url id.");
    } else {
      try {
        JSONObject urlCatRequestJsonObj = new JSONObject();
        urlCatRequestJsonObj.put("a", "1");
        // With org.json, putting a null value removes the key. A null dname or hType therefore
        // leaves "dn" or "h" out of the request instead of sending a null.
        urlCatRequestJsonObj.put("dn", dname);
        urlCatRequestJsonObj.put("l", licence);
        urlCatRequestJsonObj.put("luid", latestUrlId);
        urlCatRequestJsonObj.put("u", domainUrl);
        urlCatRequestJsonObj.put("h", hType);
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. getUrlCategorizationRequest");
        // The request is returned only in its processed form, so a null here means JSON building,
        // compression, encryption or encoding failed.
        requestJson = getProcessedRequest(urlCatRequestJsonObj.toString());
      } catch (JSONException e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating url categorization request failed. " + e);
      } catch (Exception e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating url categorization request failed. " + e);
      }
    }

    return requestJson;
  }

  /**
   * Decodes one categorization reply into a Domain holding its URL entries, hierarchy list and
   * root-domain fields. It returns null on a blank or undecodable reply, a nonzero "rc", or any
   * exception while parsing.
   */
  static Domain processUrlCategorizationResponse(String encodedUrlCatRespJson) {

    Domain domain = null;

    LogHelper.log("WEBURLCATLIB", 3, "ReqRespFactory : Entry. processUrlCategorizationResponse");

    // A blank input needs no separate check here, because processResponse already returns null for
    // it and the blank check below catches that.
    String respJson = processResponse(encodedUrlCatRespJson);

    if (StringUtils.isBlank(respJson)) {
      LogHelper.log("WEBURLCATLIB", 3, "ReqRespFactory : Processing url cat response failed.");
    } else {
      try {
        JSONObject respJsonObj = new JSONObject(respJson);

        // optInt returns 0 when "rc" is absent, so a reply with no return code is treated as a
        // success.
        int returnCode = respJsonObj.optInt("rc");

        if (returnCode != 0) {
          LogHelper.log("WEBURLCATLIB", 1,
              "ReqRespFactory : Return code from server for url categorization response: " + returnCode);
        } else {
          domain = new Domain();

          domain.domainId = respJsonObj.optString("id");

          domain.domainName = respJsonObj.optString("dn");

          domain.domainLastModifiedTime = respJsonObj.optLong("dlmt");

          // The explicit default of 0 matches optInt's own default; a missing "l" gives a domain
          // length of 0.
          domain.domainLength = respJsonObj.optInt("l", 0);

          domain.domainOpFlag = respJsonObj.optString("op");

          domain.lastUrlId = respJsonObj.optInt("luid");

          domain.returnCode = returnCode;
          
          domain.domainCountry = respJsonObj.optString("domainCountry");
          
          // When "urls" is absent, domain.urls stays null instead of becoming an empty list.
          // Callers therefore see null, not an empty list, for a domain with no URL data.
          JSONArray categoryUrlJsonArray = respJsonObj.optJSONArray("urls");
          if (categoryUrlJsonArray != null) {
            domain.urls = new ArrayList<>();
            for (int i = 0; i < categoryUrlJsonArray.length(); i++) {

              // Each array element must be a JSON object. For any other element optJSONObject
              // yields null, the next line fails, and the general catch discards the whole Domain.
              JSONObject categoryUrl = categoryUrlJsonArray.optJSONObject(i);

              UrlEntry urlEntry = new UrlEntry();
              
              urlEntry.urlMd5 = categoryUrl.optString("u");

              // Turns the comma-separated "c" string into an int array. A blank string leaves
              // urlCategories null, and a non-numeric id throws out of parseCategoryIds and
              // discards the whole Domain.
              int[] catArr = parseCategoryIds(categoryUrl.optString("c"));
              urlEntry.urlCategories = catArr;
              
              urlEntry.urlId = categoryUrl.optString("uid");

              urlEntry.urlOperation = categoryUrl.optString("uop");
              
              domain.urls.add(urlEntry);
            }
          }
          
          domain.rootDomainName = respJsonObj.optString("rootDomainName");
          domain.rootDomainId = respJsonObj.optString("rid");
          domain.rootDomainNameLength = respJsonObj.optString("rl");
          domain.orignalDomainName = respJsonObj.optString("odn");
          domain.hValue = respJsonObj.optInt("h");
          // Unlike the opt* reads above, getLong throws JSONException when "dhlmt" is missing or
          // not numeric. That makes it a required field: without it the method returns null.
          domain.domainHierarchyLMT = respJsonObj.getLong("dhlmt");
          
          ArrayList<SubDomainNameBean> subDomainNameBeanList = new ArrayList<>();
          // getJSONArray also makes "hlist" required; if it is missing, the JSONException handler
          // returns null for the whole reply.
          JSONArray subDomainNames = respJsonObj.getJSONArray("hlist");
          if (subDomainNames != null && subDomainNames.length() > 0) {
            for (int i = 0; i < subDomainNames.length(); ++i) {
              SubDomainNameBean subDomainNameBean = new SubDomainNameBean();
              // Each "hlist" element is cast to JSONObject, so a non-object element raises
              // ClassCastException, which the general catch turns into a null result.
              JSONObject subDomainJSONObject = (JSONObject) subDomainNames.get(i);
              subDomainNameBean.subDomainName = subDomainJSONObject.optString("sdn");
              subDomainNameBean.subDomainIdMD5 = subDomainJSONObject.optString("sid");
              subDomainNameBean.subDomainNameLength = subDomainJSONObject.optInt("sl");
              subDomainNameBean.subDomainOperation = subDomainJSONObject.optString("sop");
              subDomainNameBeanList.add(subDomainNameBean);
            }
          }
          // hierarchyList is always set on success, as an empty list when "hlist" has no elements.
          // This differs from urls, which can stay null.
          domain.hierarchyList = subDomainNameBeanList;
          LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Categorization = " + domain.toString());
          LogHelper.log("WEBURLCATLIB", 3, "ReqRespFactory : Exit. processUrlCategorizationResponse");
        }

      } catch (JSONException e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Processing url categorization response failed. " + e);
        domain = null;
      } catch (Exception e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Processing url categorization response failed. " + e);
        domain = null;
      }
    }

    return domain;
  }

  /**
   * Builds the action "2" cache-refresh request that lists each known domain with its timestamps
   * and ids. It returns null for a null or empty list, a blank licence, or any failure while
   * building or processing.
   */
  static String getCacheRefreshRequest(double cacheLmt, ArrayList<Domain> domainArr, String license) {

    String requestJson = null;

    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. getCacheRefreshRequest");

    // An empty domain list is rejected before the licence is checked. getHierarchyListRequest
    // behaves differently and sends an empty array.
    if (domainArr == null || domainArr.isEmpty()) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid input domain array.");
    } else {
      if (StringUtils.isBlank(license)) {
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid license key.");
      } else {
        try {
          JSONObject cacheRefreshRequestJsonObj = new JSONObject();
          cacheRefreshRequestJsonObj.put("a", "2");
          // cacheLmt is a double and is written as a JSON number, so its string form follows
          // org.json's formatting for doubles.
          cacheRefreshRequestJsonObj.put("clmt", cacheLmt);
          cacheRefreshRequestJsonObj.put("l", license);
          JSONArray domainJsonArr = new JSONArray();
          JSONObject domainJsonObj;
          // Every element must be non-null; a null one throws inside the try and the whole request
          // becomes null. The "t" value sent is typeOfDomain, which processCacheRefreshResponse
          // sets to "r" or "s".
          for (Domain domain : domainArr) {
            domainJsonObj = new JSONObject();
            domainJsonObj.put("dlmt", domain.domainLastModifiedTime);
            domainJsonObj.put("id", domain.domainId);
            domainJsonObj.put("len", domain.domainLength);
            domainJsonObj.put("luid", domain.lastUrlId);
            domainJsonObj.put("ph", domain.partitionHint);
            domainJsonObj.put("t", domain.typeOfDomain);
            domainJsonArr.put(domainJsonObj);
          }
          cacheRefreshRequestJsonObj.put("qhCl", domainJsonArr);
          LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. getCacheRefreshRequest");
          requestJson = getProcessedRequest(cacheRefreshRequestJsonObj.toString());
        } catch (JSONException e) {
          LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating cache refresh request failed. " + e);
        } catch (Exception e) {
          LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating cache refresh request failed. " + e);
        }
      }
    }

    return requestJson;
  }

  /**
   * Parses a cache-refresh reply into a DomainBatch whose startTime comes from "clmt" and whose
   * domains come from "clist". It returns null on blank input, a failed decode, a nonzero
   * top-level "rc", or a parse exception.
   */
  static DomainBatch processCacheRefreshResponse(String encodedCacheRefreshRespJson) {

    DomainBatch domainInfo = null;

    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. processCacheRefreshResponse");

    if (StringUtils.isBlank(encodedCacheRefreshRespJson)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid cache refresh response.");
    } else {

      String respJson = processResponse(encodedCacheRefreshRespJson);

      if (StringUtils.isBlank(respJson)) {
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Processing cache refresh response failed.");
      } else {
        try {

          JSONObject respJsonObj = new JSONObject(respJson);

          int returnCode = respJsonObj.optInt("rc");

          if (returnCode != 0) {
            LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Return code from server for cache refresh response: " + returnCode);
          } else {
            domainInfo = new DomainBatch();

            // A missing "clmt" gives startTime 0.
            domainInfo.startTime = respJsonObj.optLong("clmt");

            // If "clist" is absent, domainInfo.domains stays null while startTime is still set, so
            // callers must allow a batch with null domains.
            JSONArray domainInfoJsonArray = respJsonObj.optJSONArray("clist");
            if (domainInfoJsonArray != null) {
              domainInfo.domains = new ArrayList<Domain>();

              for (int i = 0; i < domainInfoJsonArray.length(); i++) {
                JSONObject domainInfoJsonObject = domainInfoJsonArray.optJSONObject(i);
                // Entries in "clist" that are not objects are skipped quietly here. URL entries
                // inside a domain get no such check (see below).
                if (domainInfoJsonObject != null) {
                  Domain domain = new Domain();
                  domain.domainId = domainInfoJsonObject.optString("id");
                  domain.domainName = domainInfoJsonObject.optString("dn");
                  domain.domainLastModifiedTime = domainInfoJsonObject.optLong("dlmt");
                  domain.domainCountry = domainInfoJsonObject.optString("domainCountry");
                  domain.domainLength = domainInfoJsonObject.optInt("l");
                  domain.domainOpFlag = domainInfoJsonObject.optString("op");
                  domain.lastUrlId = domainInfoJsonObject.optInt("luid");
                  // Each domain's own "rc" is only stored, not checked. Domains with a nonzero
                  // per-entry code are still added to the batch.
                  domain.returnCode = domainInfoJsonObject.optInt("rc");
                  domain.domainHirarchyLMTFromDC = domainInfoJsonObject.optLong("dhlmt");
                  // typeOfDomain is derived from "dhlmt". For example, dhlmt 1700 gives "r", and a
                  // missing or zero dhlmt gives "s". The value is sent back as "t" in the next
                  // getCacheRefreshRequest.
                  if(domain.domainHirarchyLMTFromDC > 0) {
                    domain.typeOfDomain = "r";
                  } else {
                    domain.typeOfDomain = "s";
                  }
                  JSONArray categoryUrlJsonArray = domainInfoJsonObject.optJSONArray("urls");
                  if (categoryUrlJsonArray != null) {
                    domain.urls = new ArrayList<>();

                    for (int j = 0; j < categoryUrlJsonArray.length(); j++) {

                      // A non-object URL element gives null here, and the next read then fails.
                      // The general catch turns that into a null for the whole batch, not only
                      // this domain.
                      JSONObject categoryUrl = categoryUrlJsonArray.optJSONObject(j);

                      UrlEntry urlEntry = new UrlEntry();
                      
                      urlEntry.urlMd5 = categoryUrl.optString("u");

                      int[] catArr = parseCategoryIds(categoryUrl.optString("c"));
                      urlEntry.urlCategories = catArr;
                      
                      urlEntry.urlId = categoryUrl.optString("uid");

                      urlEntry.urlOperation = categoryUrl.optString("uop");
                      
                      domain.urls.add(urlEntry);
                    }
                  }
                  domainInfo.domains.add(domain);
                }
              }
            }
            LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. processCacheRefreshResponse");
          }
        } catch (JSONException e) {
          LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Processing cache refresh response failed. " + e);
          domainInfo = null;
        } catch (Exception e) {
          LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Processing cache refresh response failed. " + e);
          domainInfo = null;
        }
      }
    }

    return domainInfo;
  }

  /**
   * Builds the action "6" registration request, which carries only the licence. It returns null if
   * the licence is blank or processing fails.
   */
  static String getRegistrationRequest(String license) {

    String requestJson = null;

    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. getRegistrationRequest");

    if (StringUtils.isBlank(license)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid license key.");
    } else {
      try {
        JSONObject regRequestJsonObj = new JSONObject();
        regRequestJsonObj.put("a", "6");
        regRequestJsonObj.put("l", license);
        requestJson = getProcessedRequest(regRequestJsonObj.toString());
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. getRegistrationRequest");
      } catch (JSONException e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating registration request failed. " + e);
      } catch (Exception e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating registration request failed. " + e);
      }
    }

    return requestJson;
  }

  /**
   * Handles the registration reply. On success it stores the server's cache timestamp in
   * BlockedUrlStore and returns the raw "params" string, which parseInternalParameter can parse
   * later. Any failure returns null.
   */
  static String processRegistrationResponse(String encodedRegRespJson) {

    String internalParameter = null;

    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. processRegistrationResponse");

    if (StringUtils.isBlank(encodedRegRespJson)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid registration response.");
    } else {

      String respJson = processResponse(encodedRegRespJson);

      if (StringUtils.isBlank(respJson)) {
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Processing registration response failed.");
      } else {
        try {

          JSONObject respJsonObj = new JSONObject(respJson);

          int returnCode = respJsonObj.optInt("rc");

          if (returnCode != 0) {
            LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Registration from server : " + returnCode);
          } else {
            // optString returns an empty string when "params" is missing, so a successful reply
            // can return "" rather than null.
            internalParameter = respJsonObj.optString("params");
            // A missing "clmt" stores 0. The store is updated and saved before the method returns,
            // so an exception in save() gives a null result even though the timestamp was already
            // set.
            long clmt = respJsonObj.optLong("clmt", 0);
            BlockedUrlStore.getInstance().setCacheLastModifiedTime(clmt);
            BlockedUrlStore.getInstance().save();
            LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. processRegistrationResponse");
          }
        } catch (JSONException e) {
          LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Processing registration response failed. " + e);
          internalParameter = null;
        } catch (Exception e) {
          LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Processing registration response failed. " + e);
          internalParameter = null;
        }
      }
    }

    return internalParameter;
  }

  /**
   * Builds the action "7" request that fetches internal parameters, carrying only the licence. It
   * returns null if the licence is blank or processing fails.
   */
  static String getInternalParametersRequest(String license) {

    String requestJson = null;

    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. getInternalParametersRequest");

    if (StringUtils.isBlank(license)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid license key.");
    } else {
      try {
        JSONObject fetchParamRequestJsonObj = new JSONObject();
        fetchParamRequestJsonObj.put("a", "7");
        fetchParamRequestJsonObj.put("l", license);
        requestJson = getProcessedRequest(fetchParamRequestJsonObj.toString());
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. getInternalParametersRequest");
      } catch (JSONException e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating fetch internal param request failed. " + e);
      } catch (Exception e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating fetch internal param request failed. " + e);
      }
    }

    return requestJson;
  }

  /**
   * Handles the internal-parameters reply. Depending on "params", it either resets BlockedUrlStore
   * to defaults and saves it, or parses "params" into an InternalParameter. A null return
   * therefore means either failure or that the defaults were applied.
   */
  static InternalParameter processInternalParametersResponse(String encodedFetchParamRespJson) {

    InternalParameter internalParameter = null;

    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. processInternalParametersResponse");

    if (StringUtils.isBlank(encodedFetchParamRespJson)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid fetch internal param response.");
    } else {

      String respJson = processResponse(encodedFetchParamRespJson);

      if (StringUtils.isBlank(respJson)) {
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Processing fetch internal param response failed.");
      } else {
        try {
          JSONObject respJsonObj = new JSONObject(respJson);

          int returnCode = respJsonObj.optInt("rc");

          if (returnCode != 0) {
            LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Return code from server for fetch internal parameters response: "
                + returnCode);
          } else {

            String fetchinternalParamerResponse = respJsonObj.optString("params");

            // Only this exact literal triggers the reset path. It returns null, because
            // internalParameter is never assigned on this branch.
            if (fetchinternalParamerResponse.equals("valid license parameters")) {
              LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. processInternalParametersResponse");
              BlockedUrlStore.getInstance().resetToDefaults(true);
              BlockedUrlStore.getInstance().save();
            } else {
              // isLMTNeeded is true here, so an "slmt" entry in the parameters updates the static
              // suffixListLastModified as a side effect. An empty "params" string yields null from
              // the parser.
              internalParameter=parseInternalParameter(fetchinternalParamerResponse,true);
            }
          }
        } catch (JSONException e) {
          LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Processing fetch internal param response failed. " + e);
        } catch (Exception e) {
          LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Processing fetch internal param response failed. " + e);
        }
      }
    }

    return internalParameter;
  }

  /**
   * Parses a "key=value,key=value" string into an InternalParameter. Only the listed keys are
   * applied; the others keep InternalParameter's defaults. Any missing or non-numeric value
   * discards all settings and returns null.
   */
  static InternalParameter parseInternalParameter(String internalParameter, boolean isLMTNeeded) {

    InternalParameter internalParameterObj = null;

    // trim() runs before the blank check, so the argument must not be null.
    String internalParameterStr = internalParameter.trim();

    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. parseInternalParameter");

    if (StringUtils.isBlank(internalParameterStr)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid internal param string.");
    } else {

      // Both ',' and '=' are delimiters, so keys and values come out as one flat list of
      // alternating tokens. Keys must match exactly, including case, and only values are trimmed.
      StringTokenizer stringTokenizer = new StringTokenizer(internalParameterStr, ",=");

      internalParameterObj = new InternalParameter();

      try {
        // For example, "Cachesize=500,ReportMalCat=1" gives the tokens Cachesize, 500,
        // ReportMalCat, 1. That sets cacheSize 500 and reportMaliciousCategory false. A token that
        // matches no key is skipped, and the token after it is tested as a key on the next pass.
        while (stringTokenizer.hasMoreTokens()) {
          String tokenValue = stringTokenizer.nextToken();
          // The checks are separate ifs, not else-ifs. Each one that matches uses up the value
          // token with nextToken(), so a key followed by nothing throws NoSuchElementException.
          if (tokenValue.equals("Cachesize")) {
            int cacheSize = Integer.parseInt(stringTokenizer.nextToken().trim());
            internalParameterObj.setCacheSize(cacheSize);
          }
          if (tokenValue.equals("CatThreadCount")) {
            int categorizationThreadCount = Integer.parseInt(stringTokenizer.nextToken().trim());
            internalParameterObj.setCategorizationThreadCount(categorizationThreadCount);
          }
          if (tokenValue.equals("DomainRefreshCount")) {
            int domainRefreshCount = Integer.parseInt(stringTokenizer.nextToken().trim());
            internalParameterObj.setDomainRefreshCount(domainRefreshCount);
          }
          if (tokenValue.equals("ReportMalCat")) {
            String reportMaliciousCategory = stringTokenizer.nextToken().trim();
            // The value "1" sets the flag to false, and any other value, such as "0" or "yes",
            // sets it to true.
            if (reportMaliciousCategory.equals("1"))
              internalParameterObj.setReportMaliciousCategory(false);
            else
              internalParameterObj.setReportMaliciousCategory(true);
          }
          if (tokenValue.equals("catlstlmt")) {
            long categoryListLMT = Long.parseLong(stringTokenizer.nextToken().trim());
            internalParameterObj.setCategoryListLMT(categoryListLMT);
          }
          if (tokenValue.equals("MaxHierarchyRefreshCount")) {
            int maxHierarchyRefreshCount = Integer.parseInt(stringTokenizer.nextToken().trim());
            internalParameterObj.setMaxHierarchyRefreshCount(maxHierarchyRefreshCount);
          }
          if (tokenValue.equals("MaxSubDomainCount")) {
            int maxSubDomainCount = Integer.parseInt(stringTokenizer.nextToken().trim());
            internalParameterObj.setMaxSubDomainCount(maxSubDomainCount);
          }
          if (tokenValue.equals("SleepMode")) {
            int sleepMode = Integer.parseInt(stringTokenizer.nextToken().trim());
            internalParameterObj.setSleepMode(sleepMode);
          }
          if (tokenValue.equals("CRinterval")) {
            int cacheTimeOut = Integer.parseInt(stringTokenizer.nextToken().trim());
            internalParameterObj.setCacheTimeout(cacheTimeOut);
          }
          // When isLMTNeeded is false, "slmt" matches no branch. Its value token is then read as a
          // key on the next pass and ignored unless it happens to equal a known key.
          if(isLMTNeeded) {
            if (tokenValue.equals("slmt")) {
              long suffixListLMT= Long.parseLong(stringTokenizer.nextToken().trim());
              ReqRespFactory.suffixListLastModified =suffixListLMT;
            }
          }
        }
      } catch (NoSuchElementException e) {
        // On a missing value or bad number the whole object is dropped. No partial settings come
        // back, even for keys parsed before the error.
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Parsing internal param string failed. " + e);
        return null;
      } catch (NumberFormatException e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Parsing internal param string failed. " + e);
        return null;
      }
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. parseInternalParameter");
    }
    return internalParameterObj;
  }

  // Compresses, encrypts and encodes the request JSON for sending.
  private static String getProcessedRequest(String requestJson) {

    String encodedRequestJson = null;

    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. getProcessedRequest");

    if (StringUtils.isBlank(requestJson)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid JSON request.");
    } else {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Request : " + requestJson);

      // The steps run compress, then encrypt, then encode. processResponse runs the exact reverse,
      // so the two chains must be changed together. A null or empty result from any step ends the
      // chain with a null result.
      byte[] zippedRequest = CompressionService.compress(requestJson);

      if (zippedRequest == null || zippedRequest.length <= 0) {
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : GZIP compression of JSON request failed.");
      } else {
        byte[] encryptedRequestJson = EncryptionService.encrypt(zippedRequest);

        if (encryptedRequestJson == null || encryptedRequestJson.length <= 0) {
          LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Encryption of JSON request failed.");
        } else {
          // processResponse decodes with the same argument 8, and the encoding and decoding
          // settings must match for replies and requests to round-trip.
          encodedRequestJson = EncoderService.encode(encryptedRequestJson, 8);
          if (StringUtils.isBlank(encodedRequestJson)) {
            LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Encoding of JSON request failed.");
            // A blank encoding is turned into null, so callers only need to check for null.
            encodedRequestJson = null;
          } else {
            LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. getProcessedRequest");
          }
        }
      }
    }

    return encodedRequestJson;
  }

  // Decodes, decrypts and decompresses a server response into JSON text.
  private static String processResponse(String encodedResponseJson) {

    String respJson = null;

    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. processResponse");

    if (StringUtils.isBlank(encodedResponseJson)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid input param response.");
    } else {
      // Decoding comes first, then decryption, then decompression, in reverse of
      // getProcessedRequest. Any null or empty stage result stops processing and returns null.
      byte[] decodedResponseJson = EncoderService.decode(encodedResponseJson, 8);

      if (decodedResponseJson == null || decodedResponseJson.length <= 0) {
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Decoding response failed.");
      } else {
        byte[] decryptedResponseJson = EncryptionService.decrypt(decodedResponseJson);

        if (decryptedResponseJson == null || decryptedResponseJson.length <= 0) {
          LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Decryption of response failed.");
        } else {
          respJson = CompressionService.decompress(decryptedResponseJson);

          if (StringUtils.isBlank(respJson)) {
            LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Decompression of response failed.");
            // A blank decompressed result is turned into null, so every response handler's isBlank
            // check covers all earlier failures too.
            respJson = null;
          } else {
            LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Response from server: " + respJson);
            LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. processResponse");
          }
        }
      }
    }

    return respJson;
  }

  /**
   * Splits a comma-separated id string into ints. For example, "3,17,42" gives [3, 17, 42]. A
   * blank input returns null. Parsing a non-numeric id throws NumberFormatException, which is not
   * caught here and goes to the caller.
   */
  private static int[] parseCategoryIds(String categoryIds) {

    int catArr[] = null;

    LogHelper.log("WEBURLCATLIB", 3, "ReqRespFactory : Entry. parseCategoryIds");

    if (StringUtils.isBlank(categoryIds)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid param category id list.");
    } else {

      StringTokenizer stringTokenizer = new StringTokenizer(categoryIds, ",");

      // countTokens sizes the array exactly, and empty tokens between commas are not counted. For
      // example, "5,,9" gives two tokens and the array [5, 9].
      catArr = new int[stringTokenizer.countTokens()];

      int index = 0;

      try {
        while (index < catArr.length) {
          // parseInt does not trim, so a string with spaces such as "3, 17" fails on " 17". That
          // throws NumberFormatException to the calling response handler, whose general catch
          // discards its whole result.
          catArr[index] = Integer.parseInt(stringTokenizer.nextToken());
          ++index;
        }
      } catch (NoSuchElementException e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Parsing category id list string failed. " + e);
        return null;
      }

      LogHelper.log("WEBURLCATLIB", 3, "ReqRespFactory : Exit. parseCategoryIds");
    }

    return catArr;
  }

  /**
   * Builds the action "8" request for the suffix list. It sends the licence, the caller's
   * last-known suffix timestamp in "s_lmt" and a fixed "i" value of "y". It returns null if the
   * licence is blank or processing fails.
   */
  static String getSuffixListRequest(String license, long suffixListLmt) {

    String requestJson = null;
    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. getSuffixListRequest");

    if (StringUtils.isBlank(license)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid license key.");
    } else {
      try {
        JSONObject suffixListRequestJsonObj = new JSONObject();
        suffixListRequestJsonObj.put("a", "8");
        suffixListRequestJsonObj.put("l", license);
        suffixListRequestJsonObj.put("s_lmt", suffixListLmt);
        suffixListRequestJsonObj.put("i", "y");
        requestJson = getProcessedRequest(suffixListRequestJsonObj.toString());
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. getSuffixListRequest");
      } catch (JSONException e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating suffix request failed. " + e);
      } catch (Exception e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating Suffix request failed. " + e);
      }
    }

    return requestJson;
  }

  /**
   * Parses the suffix-list reply into a SuffixListParameter holding the server timestamp and one
   * SuffixBean per "publicSuffixList" entry. It returns null on a failed decode, a nonzero "rc" or
   * any parse error.
   */
  static SuffixListParameter processSuffixListParametersResponse(String encodedsuffixListRespJson) {

    String respJson = null;
    SuffixListParameter suffixListParameter = null;
    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry. processSuffixListParametersResponse");

    respJson = processResponse(encodedsuffixListRespJson);

    if (StringUtils.isBlank(respJson)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Processing fetch suffix list response failed.");
    } else {
      try {
        JSONObject respJsonObj = new JSONObject(respJson);

        int returnCode = respJsonObj.optInt("rc");

        if (returnCode != 0) {
          LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Return code from server for fetch suffix list response: " + returnCode);
        } else {

          suffixListParameter = new SuffixListParameter();
          // A missing "plmt" stores 0 as the suffix-list timestamp.
          suffixListParameter.setSuffixListLastModified(respJsonObj.optLong("plmt"));
          LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Suffix list response plmt= " + respJsonObj.optLong("plmt"));
          ArrayList<SuffixBean> beanList = new ArrayList<SuffixBean>();
          // getJSONArray and getJSONObject make "publicSuffixList" required and need each element
          // to be an object. If either is wrong, the JSONException handler returns null for the
          // whole list.
          JSONArray jsonArray = respJsonObj.getJSONArray("publicSuffixList");
          for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jb = jsonArray.getJSONObject(i);
            SuffixBean suffixBean = new SuffixBean();
            suffixBean.setPublicSuffix(jb.optString("s"));
            suffixBean.setOp(jb.optString("op"));
            beanList.add(suffixBean);
          }
          suffixListParameter.setSuffixList(beanList);
          LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit. processSuffixListParametersResponse");
        }
      } catch (JSONException e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : processing Suffix response failed. " + e);
        suffixListParameter = null;
      } catch (Exception e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : processing Suffix response failed. " + e);
        suffixListParameter = null;
      }
    }
    return suffixListParameter;
  }

  /**
   * Builds the action "9" hierarchy request. It lists, for each requested domain, its name,
   * hierarchy timestamp and last sub-domain id, plus the client-wide hierarchy timestamp from
   * BlockedUrlStore. It returns null if the licence is blank or anything fails.
   */
  static String getHierarchyListRequest(String license, ArrayList<HierarchyRequestParameters> hierarchyRequestParametersList) {

    String requestJson = null;
    LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Entry getHierarchyListRequest");
    if (StringUtils.isBlank(license)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Invalid license key.");
    } else {
      try {

        JSONObject hierarchyRequestJsonObj = new JSONObject();
        hierarchyRequestJsonObj.put("a", "9");
        hierarchyRequestJsonObj.put("l", license);
        // The client-wide hierarchy timestamp is read from BlockedUrlStore at build time, not
        // passed in by the caller.
        hierarchyRequestJsonObj.put("chlmt", BlockedUrlStore.getInstance().getClientHierarchyLastModifiedTime());

        JSONArray domainJsonArr = new JSONArray();
        JSONObject domainJsonObj;
        // A null list throws inside the try and yields null. An empty list is accepted and sends
        // an empty "qhHCl" array.
        for (int i = 0; i < hierarchyRequestParametersList.size(); i++) {
          HierarchyRequestParameters hierarchyRequestObj = hierarchyRequestParametersList.get(i);
          domainJsonObj = new JSONObject();
          domainJsonObj.put("d_n", hierarchyRequestObj.getDomainName());
          domainJsonObj.put("dhlmt", hierarchyRequestObj.getDomainHierarchyLMT());
          domainJsonObj.put("lsdid", hierarchyRequestObj.getLastSubDomainId());
          domainJsonArr.put(domainJsonObj);
        }

        hierarchyRequestJsonObj.put("qhHCl", domainJsonArr);
        requestJson = getProcessedRequest(hierarchyRequestJsonObj.toString());
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit getHierarchyListRequest");
      } catch (JSONException e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating hierarchy request failed. " + e);
        requestJson = null;
      } catch (Exception e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Creating hierarchy request failed. " + e);
        requestJson = null;
      }
    }
    return requestJson;
  }

  /**
   * Parses a hierarchy reply into a DomainBatch. endTime comes from "chlmt", and each "hlist"
   * entry becomes a Domain with its sub-domain list. It returns null on a failed decode, a nonzero
   * "rc" or any parse error.
   */
  static DomainBatch processHierarchyListResponse(String encodedHierarchyListRespJson) {
    DomainBatch domainBatch = null;
    LogHelper.log("WEBURLCATLIB", 3, "ReqRespFactory : Entry. processHierarchyListResponse ");
    String respJson = processResponse(encodedHierarchyListRespJson);
    if (StringUtils.isBlank(respJson)) {
      LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Processing fetch hierarchy list response failed.");
    } else {
      try {
        JSONObject respJsonObj = new JSONObject(respJson);
        int returnCode = respJsonObj.optInt("rc");
        if (returnCode != 0) {
          LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Return code from server for fetch hierarchy list response: " + returnCode);
        } else {
          domainBatch = new DomainBatch();
          // A missing "chlmt" gives endTime 0.
          domainBatch.endTime = respJsonObj.optLong("chlmt", 0);
          // "hlist" is required here. A missing array throws JSONException and discards the whole
          // batch, and a non-object element fails the cast below in the same way.
          JSONArray hierarchyBeansJsonArr = respJsonObj.getJSONArray("hlist");
          ArrayList<Domain> domains = new ArrayList<>();
          if (hierarchyBeansJsonArr != null && hierarchyBeansJsonArr.length() > 0) {
            for (int i = 0; i < hierarchyBeansJsonArr.length(); ++i) {

              JSONObject hierarchyBeanJsonObj = (JSONObject) hierarchyBeansJsonArr.get(i);
              Domain domain = new Domain();
              domain.domainName = hierarchyBeanJsonObj.optString("dn");
              domain.domainId = hierarchyBeanJsonObj.optString("id");
              // The "lsdid" value, which getHierarchyListRequest sends from getLastSubDomainId, is
              // read back into subDomainCount.
              domain.subDomainCount = hierarchyBeanJsonObj.optInt("lsdid");
              domain.domainLength = hierarchyBeanJsonObj.optInt("l");
              domain.domainHierarchyLMT = hierarchyBeanJsonObj.optLong("dhlmt");
              domain.domainOpFlag = hierarchyBeanJsonObj.optString("op");
              ArrayList<SubDomainNameBean> subDomainNameBeanList = new ArrayList<SubDomainNameBean>();
              // Every entry must carry an "sdns" array, even an empty one. One entry without it
              // makes the whole batch null, not just that domain.
              JSONArray subDomainNames = hierarchyBeanJsonObj.getJSONArray("sdns");

              if (subDomainNames != null && subDomainNames.length() > 0) {

                for (int j = 0; j < subDomainNames.length(); j++) {
                  SubDomainNameBean subDomainNameBean = new SubDomainNameBean();
                  JSONObject subDomainJSONObject = (JSONObject) subDomainNames.get(j);

                  subDomainNameBean.subDomainName = subDomainJSONObject.optString("sdn");
                  subDomainNameBean.subDomainIdMD5 = subDomainJSONObject.optString("sid");
                  subDomainNameBean.subDomainNameLength = subDomainJSONObject.optInt("sl");
                  subDomainNameBean.subDomainOperation = subDomainJSONObject.optString("sop");
                  subDomainNameBeanList.add(subDomainNameBean);
                }
              }
              domain.hierarchyList = subDomainNameBeanList;
              domains.add(domain);
            }
          }
          // On success domains is always a list, empty when "hlist" has no elements, unlike
          // processCacheRefreshResponse, which can leave it null.
          domainBatch.domains = domains;
          LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Exit processHierarchyListResponse");

        }
      } catch (JSONException e) {
        LogHelper.log("WEBURLCATLIB", 1, "ReqRespFactory : Processing hierarchy response failed :" + e);
        domainBatch = null;
      } catch (Exception e) {
        LogHelper.log("WEBURLCATLIB", 5, "ReqRespFactory : Processing hierarchy response failed : " + e);
        domainBatch = null;
      }
    }

    return domainBatch;
  }
}
