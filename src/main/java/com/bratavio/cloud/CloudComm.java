package com.bratavio.cloud;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.json.JSONException;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloudscan.error.RequestException;
import com.bratavio.cloudscan.error.ServiceException;
import com.bratavio.cloudscan.util.CharShifter;
import com.bratavio.cloudscan.util.BlowFish;
import com.bratavio.cloudscan.util.ZlibCompress;

/**
 * This Libary deals with Communication between client and cloud. Through 
 * this library various  cloud based request can be sent  and parsed. It hides 
 * internal implementation related to client-server communication, Such as Creating 
 * secure request, parsing them  that takes after receiving  the response from 
 * cloud.
 */

public class CloudComm {
  private String host;
  private String requestPath;
  private int port;
  private int connectTimeout;
  private int readTimeout;
  private String basePath;
  private boolean secureMode;
  private CharShifter inetClient;

  /**
   * authKey  is a String Object, This Parameter can be set and reset from SetAuthKey Method.
   */
  private static String authKey = null;
 
  /**
   * <p>
   * CloudComm is a  public Constructor to initialize Object and parameter in order to send 
   * and receive request from cloud.
   * </p>
   * @param host (String): contains Host Name Belong to Cloud
   * @param port (Integer): Port Name Belong to cloud
   * @param requestPath (String): Relative Path of cloud at which request has to be sent
   * @param connectTimeout (Integer): connection Time out Time
   * @param readTimeout (Integer): Time Out Time in which response has to receive from cloud 
   */
  public CloudComm(String host, int port, String requestPath, int connectTimeout, int readTimeout) {
    this.port = port;
    this.host = host;
    this.requestPath = requestPath;
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
    // basePath keeps the constructor path as the fixed prefix onto which each request type appends
    // its own suffix.
    this.basePath = new String(requestPath);
    this.secureMode = false;
    // inetClient is used only to turn the stored path suffixes into real path segments.
    this.inetClient = new CharShifter();
  }

  /**
   * This method is used to  initialize the authKey with provided string.
   * @param key Auth Key
   */
  public static void setAuthKey(String key) {
    // authKey is static, so setting it affects every CloudComm. It is read when each connection is
    // opened, so a new key applies from the next request on.
    authKey = key;
  }

  public static String getAuthKey() {
    return authKey;
  }

  /**
   * <p>
   * createRequest method  is used to create request for the cloud on the basis of request type 
   * passed as first parameter, and Data of request provided in second member.
   * </p>
   * @param reqType This parameter denotes the type of request 
   * @param reqData This parameter contains request data that  has to send in order to build 
   * request string. 
   * @return This method  returns String Object which contain request but on error ,null has 
   * been returned
   */
  public String createRequest(int reqType, Object reqData) throws JSONException {
    // Stays null when reqType is -1, reqData is null, or the serializer returns null.
    String request = null;

    if ((-1 != reqType) && (null != reqData)) {
      JsonConverter objqhReq = null;
      // requestPath is reset to basePath on every call so that path suffixes from earlier calls do
      // not pile up. createRequest and sendRequestAndGetResponse share requestPath and secureMode,
      // so createRequest must run on the same object before each send to pick the right path and
      // mode.
      requestPath = basePath; // reset requestpath

      // request paths are stored obfuscated
      switch (reqType) {
        case 1:
          objqhReq = new SecKeyReqSerializer();
          // Each suffix is stored shifted and turned into the real path segment by shiftString
          // with the arguments 3 and 5. A new request type must store its suffix in the same form
          // and pass the same arguments.
          requestPath += inetClient.shiftString("kfqivmdph4ujjnvyufwnrn", 3, 5);
          // Only type 1 switches secureMode on. Every other type sets it back to false, so the
          // mode of one request never carries over to the next.
          secureMode = true;
          break;

        case 2:
          objqhReq = new ScanAppSerializer();
          requestPath += inetClient.shiftString("tmfqrzgxhwynfjv4vhdsdup", 3, 5);
          secureMode = false;
          break;

        case 3:
          objqhReq = new AppInfoReq();
          requestPath += inetClient.shiftString("tmfqrzgxhwynfjv4vfyjdusnqko", 3, 5);
          secureMode = false;
          break;

        case 4:
          objqhReq = new DbStatusVersionReqSerializer();
          requestPath += inetClient.shiftString("tmfqrzgxhwynfjv4jjwie{hwvnrn", 3, 5);
          secureMode = false;
          break;

         case 5:
           objqhReq = new  CacheRefreshRequest();
           requestPath+=inetClient.shiftString("tmfqrzgxhwynfjv4ezopvhdn", 3, 5);
           secureMode = false;
           break;

        case 6:
          objqhReq = new AppStatsReq();
          requestPath += inetClient.shiftString("tmfqrzgxhwynfjv4dusxwfws", 3, 5);
          this.secureMode = false;
          break;

        case 7:
          objqhReq = new IsSafeReqSerializer();
          requestPath += inetClient.shiftString("kfqivmdph4vfyjvjfwhynjy", 3, 5);
          this.secureMode = false;
          break;

        case 8:
          objqhReq = new Type8ReqSerializer();
          requestPath += inetClient.shiftString("tmfqrzgxhwynfjv4vhdssqd~vyrwhfsp", 3, 5);
          this.secureMode = false;
          break;

        default:
          objqhReq = null;
      }

      try {
        // A null from serialize leaves request null, which the caller sees as a failed build. A
        // JSONException is passed on to the caller.
        String objqhReqString = objqhReq.serialize(reqData);
        if (null == objqhReqString) {
          if (DebugFlags.debugEnabled) {
            try {
              Logger.writeLog("CloudComm::createRequest: objqhReq.serializeRequest returned null");
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        } else {
          request = objqhReqString;
        }
      } catch (JSONException e) {
        throw e;
      }
    } else {
      if (DebugFlags.debugEnabled) {
        try {
          Logger.writeLog("CloudComm::createRequest: Invalid parameters");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return request;
  }

  /**
   * Type codes must match those of createRequest so the same converter parses the response it
   * built the request for. Returns null on type -1, a null response or a failed parse.
   */
  public Object parseResponse(int type, String response) throws JSONException {
    Object responseObject = null;

    if ((-1 != type) && (null != response)) {
      JsonConverter objqhReq = null;

      switch (type) {
        case 1:
          objqhReq = new SecKeyReqSerializer();
          break;

        case 2:
          objqhReq = new ScanAppSerializer();
          break;


        case 3:
          objqhReq = new AppInfoReq();
          break;

        case 4:
          objqhReq = new DbStatusVersionReqSerializer();
          break;
         
        case 5:
           objqhReq = new CacheRefreshRequest();
           break;
        case 6:
          objqhReq = new AppStatsReq();
          break;

        case 7:
          objqhReq = new IsSafeReqSerializer();
          break;

        case 8:
          objqhReq = new Type8ReqSerializer();
          break;

        default:
          objqhReq = null;
      }
      // A JSONException here is swallowed, so a malformed response reaches the caller as null, the
      // same as invalid parameters or a null parse result.
      try {
        Object responseObj = objqhReq.parse(response);
        if (null == responseObj) {
          if (DebugFlags.debugEnabled) {
            try {
              Logger.writeLog("CloudComm::parseResponse: objqhReq.deSerializeResponse returned null");
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        } else {
          responseObject = responseObj;
        }
      } catch (JSONException e) {
      }
    } else {
      if (DebugFlags.debugEnabled) {
        try {
          Logger.writeLog("CloudComm::parseResponse: Invalid Parameter");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return responseObject;
  }

  /**
   * This function does entire thing that has to do for sending request. Internally it create 
   * secure request, send it, receive response, and parse it.
   * @param request String object containing request
   * @return String containing Plain response
   */
  public String sendRequestAndGetResponse(String request)
      throws ServiceException, RequestException {
    String response = null;
    KeyValue objKeyVal = null;

    if (null == request) {
      if (DebugFlags.debugEnabled) {
        try {
          Logger.writeLog("CloudComm::sendRequestAndGetResponse: Invalid params");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return response;
    }

    String encrReqQhString = null;
    try {
      // The request goes through compress, encrypt, send, receive, decrypt and decompress in that
      // order. A null from any step ends the call with null, and ServiceException and
      // RequestException reach the caller unchanged.
      encrReqQhString = createSecureRequest2(request);
      if (null == encrReqQhString) {
        if (DebugFlags.debugEnabled) {
          try {
            Logger.writeLog("CloudComm::sendRequestAndGetResponse: createSecureRequest() returned "
              + "null");
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        return null;
      }
    } catch (ServiceException e) {
      throw e;
    }

    try {
      objKeyVal =
        sendRequestAndGetResponseInternal2(encrReqQhString, host, port, requestPath, connectTimeout,
            readTimeout);
      if (null == objKeyVal) {
        if (DebugFlags.debugEnabled) {
          try {
            Logger.writeLog(
                "CloudComm::sendRequestAndGetResponse: sendRequestAndGetResponseInternal() returned "
                    + "null");
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        return null;
      }
    } catch (RequestException e) {
      throw e;
    }

    boolean fixedKey = false;
    // A response value of "100", compared without regard to case, selects the fixed key for
    // decryption. Any other value selects the non-fixed key.
    if (objKeyVal.value.compareToIgnoreCase("100") == 0) {
      fixedKey = true;
    }
    try {
      response = parseSecureResponse2(objKeyVal.key, fixedKey);
      if (null == response) {
        if (DebugFlags.debugEnabled) {
          try {
            Logger.writeLog(
                "CloudComm::sendRequestAndGetResponse: parseSecureResponse() returned null");
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        return null;
      }
    } catch (ServiceException e) {
      throw e;
    }
    return response;
  }

  /**
   * <p>
   * SendRequestAndGetResposneInternal  is a private function which is used internally to 
   * establish server connection  that server has been represented via  host, port, requestPath .
   * </p>
   * @param encrReqQhString Request string that  has to be sent to server
   * @param host Host Name
   * @param port Port Name
   * @param requestPath. 
   * @param connectTimeout. 
   * @param readTimeout.
   * @return KeyValue is an structure of key  Value, Where key contain encrypted response
   * 		 string and Value tells whether the fixed key has to be used to decrypt it.
   */
  private KeyValue sendRequestAndGetResponseInternal2(String encrReqQhString, String host,
      int port, String requestPath, int connectTimeout, int readTimeout) throws RequestException {

    KeyValue kv = null;
    // A port of -1 is treated as unset and rejected along with null arguments.
    if (null == encrReqQhString || null == host || -1 == port || null == requestPath) {
      if (DebugFlags.debugEnabled) {
        try {
          Logger.writeLog("CloudComm::sendRequestAndGetResponseInternal: Invalid params");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return kv;
    }

    HttpRequestClient inet = new HttpRequestClient();

    if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
      try {
        Logger.writeLog("CloudComm::sendRequestAndGetResponseInternal: Calling objInet.initInet()");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // The shared authKey and the secureMode chosen by the last createRequest call are passed on to
    // the connection.
    boolean initRetVal =
      inet.initConnection(host, port, requestPath, connectTimeout, readTimeout, authKey,
        secureMode);
    if (initRetVal == false) {
      if (DebugFlags.debugEnabled) {
        try {
          Logger.writeLog("CloudComm::sendRequestAndGetResponseInternal: objInet.initInet() failed");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return kv;
    }

    if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
      try {
        Logger.writeLog("CloudComm::sendRequestAndGetResponseInternal: "
          + "objInet.initInet() success");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // send request
    try {
      if (inet.sendRequest(encrReqQhString) == false) {
        if (DebugFlags.debugEnabled) {
          try {
            Logger.writeLog("CloudComm::sendRequestAndGetResponseInternal: "
              + "objInet.sendRequest() failed");
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        inet.close();
        return null;
      }
    } catch (RequestException e) {
      inet.close();
      throw e;
    }

    // get response
    try {
      kv = inet.receiveResponse();
      if (null == kv) {
        if (DebugFlags.debugEnabled) {
          try {
            Logger.writeLog("CloudComm::sendRequestAndGetResponseInternal: "
              + "objInet.receiveResponse() returned null");
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        inet.close();
        return null;
      }
    } catch (RequestException e) {
      inet.close();
      throw e;
    }

    inet.close();
    return kv;
  }

  /**
   * createSecureRequest is helpful for composing request string to secure format ie  
   * compression followed by encrpytion operation.
   * @param reqString String of the Request
   * @return String of compressed-encypted format of request  
   */
  private String createSecureRequest2(String reqString) throws ServiceException {
    String base64Enc = null;
    BlowFish blowFish = new BlowFish();

    if (null == reqString) {
      if (DebugFlags.debugEnabled) {
        try {
          Logger.writeLog("CloudComm::createSecureRequest: Invalid params");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return base64Enc;
    }

    // Requests are always encrypted with the non-fixed key. Only responses may use the fixed key,
    // as chosen by the response value.
    blowFish.setUseFixedKey(false);

    byte[] compressed;
    try {
      // Compression must happen before encryption, and parseSecureResponse2 undoes the two steps
      // in reverse order.
      compressed = ZlibCompress.compress(reqString);
    } catch (IOException e) {
      if (DebugFlags.debugEnabled) {
        try {
          Logger.writeLog("CloudComm::createSecureRequest: exception in ZlibComp.compress()");
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
      return base64Enc;
    }

    try {
      base64Enc = blowFish.encrypt(compressed);
    } catch (ServiceException e) {
      throw e;
    }
    return base64Enc;
  }

  /**
   * <p>
   * parseSecureResponse  is helpful at output side, it takes input as an encrypted response string and
   * key and decrypt the string. After decryption, decompression is carried out.
   * It is called by sendRequestAndGetResponse
   * </p>
   * @param base64Enc Encrypted response string
   * @param useFixedKey boolean variable that is true/false on basis of whether fixed key or
   *                    dynamic key is being used for Encrypted response.
   * @return deccompressed plain text response string
   */
  private String parseSecureResponse2(String base64Enc, boolean useFixedKey)
      throws ServiceException {
    String response = null;
    byte[] compressed = null;
    BlowFish blowFish = new BlowFish();

    if (null == base64Enc) {
      if (DebugFlags.debugEnabled) {
        try {
          Logger.writeLog("CloudComm::parseSecureResponse: Invalid params");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return response;
    }

    blowFish.setUseFixedKey(useFixedKey);

    try {
      // Decryption must come before decompression, the reverse of the order used in
      // createSecureRequest2.
      compressed = blowFish.decrypt(base64Enc);
    } catch (ServiceException e) {
      throw e;
    }

    try {
      // A failure to decompress is only logged. The method then returns null instead of throwing,
      // and sendRequestAndGetResponse passes that null on.
      response = ZlibCompress.decompress(compressed);
    } catch (IOException e) {
      if (DebugFlags.debugEnabled) {
        try {
          Logger.writeLog("CloudComm::parseSecureResponse: IOException in ZlibComp.decompress()");
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    } catch (DataFormatException e) {
      if (DebugFlags.debugEnabled) {
        try {
          Logger.writeLog(
              "CloudComm::parseSecureResponse: DataFormatException in ZlibComp.decompress()");
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }
    return response;
  }
}
