/*
 * Runs the client side of a backup server protocol: login builds one shared HttpClient session,
 * and every other call refuses to run until it exists. Requests go out through executeRequest (via
 * sendRequest or the retry wrapper) or through postRequest, and each result comes back as a
 * BaseMessage where callers read retryCount 1 as success and resultCode as the error code (100
 * network, 101 no connectivity, 102 general, 103 file write, 105 timeout). A server code 14 inside
 * a parsed reply makes most callers log in again and repeat the attempt without counting it.
 * Uploads go out in 261120-byte chunks, and downloads are streamed into files. A successful logout
 * clears the session.
 */
package com.bratavio.sdk.backup.service;

import android.content.Context;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.network.exception.NetworkException;
import com.bratavio.lib.network.exception.ServiceException;
import com.bratavio.lib.network.exception.TimeoutException;
import com.bratavio.lib.network.http.HttpClient;
import com.bratavio.lib.network.http.ServerResponse;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.api.BackupHistoryResult;
import com.bratavio.sdk.backup.api.BackupStatusResult;
import com.bratavio.sdk.backup.api.BaseMessage;
import com.bratavio.sdk.backup.api.BaseRequest;
import com.bratavio.sdk.backup.api.DeleteAllRequest;
import com.bratavio.sdk.backup.api.DeleteByTypeRequest;
import com.bratavio.sdk.backup.api.DownloadByTypeRequest;
import com.bratavio.sdk.backup.api.FileIdsResult;
import com.bratavio.sdk.backup.api.GetBackupHistoryRequest;
import com.bratavio.sdk.backup.api.GetFileIdsRequest;
import com.bratavio.sdk.backup.api.ItemRecord;
import com.bratavio.sdk.backup.api.DeleteByTypeResult;
import com.bratavio.sdk.backup.api.DeleteAllResult;
import com.bratavio.sdk.backup.api.LastBackupDateRequest;
import com.bratavio.sdk.backup.api.LastBackupDateResult;
import com.bratavio.sdk.backup.api.LogOutRequest;
import com.bratavio.sdk.backup.api.LoginRequest;
import com.bratavio.sdk.backup.api.TimestampResponse;
import com.bratavio.sdk.backup.api.UploadRequest;
import com.bratavio.sdk.backup2.BackupHelper;
import com.bratavio.sdk.backup.error.BackupError;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import lombok.SneakyThrows;


/**
 * List of service for backup communication
 *
 */
public class BackupService extends BackupHelper {

	/**
	 * Client session to manage communication with backup server
	 */
	private static HttpClient session;

	/**
	 * HttpClient.post gives the reply text, or null when the exchange failed.
	 */
	private static ServerResponse asResponse(String reply) {
		// A missing reply stays null so that executeRequest can report it as code 102 instead of
		// wrapping an empty response.
		if (reply == null) {
			return null;
		}
		ServerResponse response = new ServerResponse();
		response.setResponse(reply);
		return response;
	}

	/**
	 * Function perform actual communication with server
	 * 
	 * @param ctx					Application context
	 * @param cmType				Backup type
	 * @param operationCode			Operation code to get operation status
	 * @param request				JsonRequest to execute
	 * @param networkType			Network type
	 * @param logger				Logger to make event entry
	 * @return						Server response message
	 */
	private static BaseMessage executeRequest(final Context ctx, final int cmType,final int operationCode,BaseRequest request,
			final int networkType, final BackupLogger logger) throws BackupException, StorageException {
			
		BaseMessage baseMessage = null;
		ServerResponse response = null;
		// The shared session is read once into a local, so the whole exchange uses one client even
		// if logout clears the field meanwhile. A null session means login has not run or logout
		// has already succeeded.
		final HttpClient client = session;
		if(client == null){
			throw new BackupException("Need Login");
		}
		baseMessage = new BaseMessage();
		// It starts at 1, the value callers treat as success. Each failure path below sets it back
		// to 0 and sets resultCode.
		baseMessage.retryCount = 1;
		LogHelper.log("BACKUP", 1, "Get request : "+request.body);
		try {
			// Connectivity is checked with SdkCore.getContext() rather than ctx. Any non-zero
			// status throws ServiceException, which the catch below turns into code 101.
			if(NetworkUtils.getConnectionStatusForType(SdkCore.getContext(), networkType) != 0) {
				LogHelper.log("BACKUP", 1, "Get request : Network not available : "+networkType);
				throw new ServiceException("Internet not available");
			}
			Map<String, String> header = new TreeMap<String, String>();

			header.put("Content-Type", request.contentType);
			header.put("Json-Length", String.valueOf(request.bodyLength));
			// Operation codes 4 and 5 are downloads, fetched as a stream with tag as the target.
			// Code 6 posts the tag bytes, and every other code posts the JSON body, both encoded
			// as US-ASCII.
			if ((4 == request.operationCode) || (5 == request.operationCode )) {
				response = client.getStream(request.operation,header, request.tag);
			} else if (6 == request.operationCode) {
				response = asResponse(client.post(request.operation,header, request.tag.getBytes(java.nio.charset.StandardCharsets.US_ASCII)));
			} else {
				response = asResponse(client.post(request.operation, header, request.body.getBytes(java.nio.charset.StandardCharsets.US_ASCII)));
			}

			// A null response, meaning the exchange gave no reply text, ends as code 102 with a
			// fixed user-facing message.
			if (response == null) {
				baseMessage.retryCount = 0;
				baseMessage.resultCode = 102;
				baseMessage.errorMessage = "An error occurred while communicating with the server. Please try again later.";
			} else {
				// A non-download reply keeps its raw text in payload for the caller to parse.
				// resultCode is not set on this path.
				if ((4 != request.operationCode)&& (5 != request.operationCode)) {
					baseMessage.payload = response.getResponse();
					LogHelper.log("BACKUP", 1, "Get request Server Response : "+baseMessage.payload);
				} else {
					// For downloads, the Status header carries the outcome and is copied into both
					// retryCount and resultCode, so a status of 14 reaches the login handling in
					// sendRequestWithRetry. A missing header or a non-numeric value throws and
					// ends as code 102 in the last catch.
					List<String> statusList = response.getHeader().get("Status");
					String status = statusList.get(0);
					baseMessage.retryCount = Integer.parseInt(status);
					baseMessage.resultCode = Integer.parseInt(status);
					if (baseMessage.retryCount == 1) {
						if (5 == request.operationCode) {
							List<String> fileLengthList = response.getHeader().get("FileLength");
							// FileLength gives the byte count the writer should expect from the
							// stream.
							long saveFileLength = Long.parseLong(fileLengthList.get(0));
							// The cast expects a request with operation code 5 to be a
							// DownloadByTypeRequest. Any other type throws ClassCastException,
							// which is reported as code 102.
							DownloadByTypeRequest downloadByTypeRequest = (DownloadByTypeRequest) request;
							// operationCode, the caller's typeOfOperation, is passed on as the
							// writer's contentOffset. A false return turns a server-side success
							// into a failure with code 103.
							if (writeChunk(ctx, cmType, response.getInputStream(), operationCode,saveFileLength,downloadByTypeRequest.fileName,logger)) {
								baseMessage.requestName = downloadByTypeRequest.fileName;
							} else {
								baseMessage.retryCount = 0;
								baseMessage.resultCode = 103;
							}
						} else if (4 == request.operationCode) {
							List<String> fileLengthList = response.getHeader().get("FileLength");
							long saveFileLength = Long.parseLong(fileLengthList.get(0));
							com.bratavio.sdk.backup.api.DownloadByIdRequest downloadByIdRequest = (com.bratavio.sdk.backup.api.DownloadByIdRequest) request;	
							if (writeChunk(ctx, cmType, response.getInputStream(), operationCode,saveFileLength,downloadByIdRequest.fileName,logger)) {
								baseMessage.requestName = downloadByIdRequest.fileName;
							} else {
								baseMessage.retryCount = 0;
								baseMessage.resultCode = 103;
							}
						}
						LogHelper.log("BACKUP", 1, "Get request Server Response status : "+baseMessage.retryCount+" : error code : "+baseMessage.resultCode);
						LogHelper.log("BACKUP", 1, "Get request Server Response : "+response);
					}
				}
			}
		}  catch (ServiceException e) {
			baseMessage.retryCount = 0;
			baseMessage.resultCode = 101;
			baseMessage.errorMessage = e.getMessage();
		} catch(TimeoutException e){
			LogHelper.logException("BACKUP", 5, "Get request : Server Communication Error", e);
			baseMessage.retryCount = 0;
			baseMessage.resultCode = 105;
			baseMessage.errorMessage = e.getMessage();
		} 
		catch (NetworkException e) {
			LogHelper.logException("BACKUP", 5, "Get request : Communication Error", e);
			baseMessage.retryCount = 0;
			baseMessage.resultCode = 100;
			baseMessage.errorMessage = e.getMessage();
		}
		catch (StorageException e) {
			// Storage failures are rethrown, so a local disk problem is not reported as a server
			// error code.
			throw e;
		}
			
		catch (Exception e) {
			LogHelper.logException("BACKUP", 5, "Get request : Error while getting server response", e);
			baseMessage.retryCount = 0;
			baseMessage.resultCode = 102;
			baseMessage.errorMessage = "An error occurred while communicating with the server. Please try again later.";
		}
		return baseMessage;
	}

	/**
	 * Send request to sever
	 * 
	 * @param ctx				Application context
	 * @param request			Json request
	 * @param networkType		Network type
	 * @return					BaseMessage
	 */
	private static BaseMessage sendRequest(final Context ctx,BaseRequest request,
			final int networkType) throws BackupException, StorageException {
		// It passes -1 as backup type and operation code and no logger, values that executeRequest
		// uses only on the download branch.
		return executeRequest(ctx, -1, -1,request, networkType, null);
	}

	
	private static boolean writeChunk(final Context ctx, final int backupType,
			InputStream stream, final int contentOffset,final long fileLength, final String fileName, final BackupLogger logger)
			throws com.bratavio.lib.file.StorageException, NetworkException
	{ 
		boolean result;
		try {
			// A StorageException passes through unchanged. Every other failure is rethrown as
			// NetworkException, which executeRequest maps to code 100.
			result = writeStreamToFile(ctx,backupType, contentOffset, stream,fileLength, fileName, logger);
		} catch (com.bratavio.lib.file.StorageException e) {
			throw e;
		} 
		
		catch (Exception e) {
			throw new NetworkException("msg_communication_response_invalid");
		}
			
		return result;
	}
	
	@SuppressWarnings("unused")
	private static boolean writeStreamToFile(final Context context, final int backupType, final int contentOffset, InputStream inputStream,final long fileLength, final String fileName, final BackupLogger logger) throws com.bratavio.lib.file.StorageException
	{		
		// A null stream returns false without touching storage. A true result comes only from
		// FileUtils.copyStreamToFile reporting success.
		boolean result = false;
		if (inputStream != null) {
			try { 
				if (FileUtils.copyStreamToFile(context, backupType, contentOffset, inputStream,fileLength,fileName, logger))
						result = true;
					
			
			} catch (IllegalStateException e) {
				// IllegalStateException and other non-storage exceptions are only logged, so the
				// method returns false and executeRequest records code 103.
				LogHelper.logException("BACKUP", 5, "Error(IllegalStateException) while writing into file", e);
			} 
			catch (com.bratavio.lib.file.StorageException e) {
				LogHelper.logException("BACKUP", 5, "Error 'QhFileException : " + e.getCode() + "' while writing byte data into file : "+ fileName, e);
				// StorageException is logged with its code and rethrown so the caller can tell a
				// storage fault from a bad reply.
				throw e;
				
			}catch (Exception e) {
				LogHelper.logException("BACKUP", 5, "Error(IOException) while writing into file", e);
			} 
		}
		
		return result;
	}
	
	/**
	 * Function to perform actual communication
	 * 
	 * @param ctx								Application context
	 * @param request							Json request
	 * @param networkType						Network type
	 * @return									BaseMessage
	 * @throws BackupException					Indicate error or expcetion during backup operation
	 */
	private static BaseMessage postRequest(final Context ctx,BaseRequest request,
			final int networkType) throws BackupException {
		
		LogHelper.log("BACKUP", 3, "Post() : URL : "+request.operation);
 				
		// Unlike executeRequest, this hands the static field itself to sendPost and does not keep
		// a local copy.
		if (session == null) {
			LogHelper.log("BACKUP", 5, "Post() : Communication not happen");
			throw new BackupException("Need Login");
		}
				
		return sendPost(ctx,session,request,networkType);
	
	
	}
	
	/**
	 * Function to upload file
	 * 
	 * @param ctx												Application context
	 * @param deviceId											Device Identification Number
	 * @param assignedFileId									FileId of the file that is uploading
	 * @param file												File to be uploaded
	 * @param backupType										Backup type
	 * @param fileData											Data to be uploaded before the file content
	 * @param networkType										Network type
	 * @param loginDetail										Login credential information
	 * @return													Json response
	 * @throws BackupException									Indicate error or expcetion during backup operation
	 */
	public static BaseMessage[] uploadFileInChunks(final Context ctx,
			final String deviceId, final int assignedFileId, final File file,
			final int backupType, final byte[] fileData,final int networkType, final LoginDetail loginDetail, final boolean performLogin, final BackupLogger logger) throws BackupException, ErrorCodeException 
			{
		// Sends the upload as a series of chunks, with up to two attempts per chunk. For backup
		// type 4 and up, fileData is sent first through createChunk; after its first success the
		// offset returns to 0 and the file itself is read. It returns the server's item records on
		// the last chunk or on codes 6 and 15, a one-element BaseMessage array on transport
		// failure, or null on some repeated failures.
		LogHelper.log("BACKUP", 3,"Uploading file : " + file);
				
		if (session == null) {
			throw new BackupException("Need Login");
		}
		
		// An empty file still enters the loop once because the condition is i <= fileLength. For
		// types below 4 this sends one last chunk of length 0.
		long fileLength = file.length();
		int retry = 2;
		BaseMessage baseMessage = new BaseMessage();
		long uploadedDataSize = 0;
		boolean backupCompletedFlag=false;
		SdkCore.flush();
		// i is the byte offset of the next chunk and changes only inside the body: it is advanced
		// after a successful chunk, reset to 0 after re-login or after the fileData phase, or left
		// unchanged when the method returns.
		for(int i=0;i<=fileLength;) {
			
			// j counts attempts at the current chunk. A successful chunk breaks out to the next
			// outer pass, so j starts again at 1 for the next offset.
			for (int j =1; j <=retry; j++) {
				(new com.bratavio.sdk.backup.callback.calendar.RateLimiter(0)).throttle();
				try {
					SdkCore.flush();
					// This marks the very first request of the upload: offset 0 while the fileData
					// phase has not finished.
					boolean firstblockFlag = (i == 0 && backupCompletedFlag ==false)?true:false;
					int lastChunk = 0;
					long partialDataLen = 261120L;
					// While the fileData phase of a type 4+ upload is open, a full 261120-byte
					// length is kept and lastChunk stays 0. For example, with 600000 bytes left in
					// the file phase, offsets 0 and 261120 each send 261120 bytes, and offset
					// 522240 sends the remaining 77760 with lastChunk 1.
					if ((fileLength - i) <= 261120L) {
						if (backupCompletedFlag == false && backupType >= 4) {
							partialDataLen = 261120L;
						} else {
							lastChunk=1;
							partialDataLen = fileLength - i;
						}
					}
					UploadRequest uploadRequest;

					if(backupType >= 4 && backupCompletedFlag == false) {
						uploadRequest = createChunk(backupType, firstblockFlag?1:0,lastChunk, fileData, i,partialDataLen, deviceId);
					} else {
						uploadRequest = readFileChunk(backupType,firstblockFlag?1:0,lastChunk, file,i,partialDataLen, deviceId);
					}
				
					LogHelper.log("BACKUP", 1, "uploadFile retry=" + j);
					
					// If logout has cleared the session, postRequest throws BackupException. That
					// lands in the generic catch and counts as a failed attempt.
					baseMessage = postRequest (ctx,uploadRequest,networkType);
					if (1 == baseMessage.retryCount){
						// Only the first record's resultCode and retryCount decide what happens
						// next.
						ItemRecord[] response = ItemRecord.parseList(baseMessage.payload);
						if (response == null || response.length == 0) {
							LogHelper.log("BACKUP", 5,	"Server response: Empty response");
							if (2 == j)
								return null;
							continue;
						} else if (14 == response[0].resultCode) {
							// Code 14 triggers up to two logins. A successful login restarts the
							// whole upload at offset 0, including the fileData phase, and two
							// failures return the server's records.
							int loopretry  = 1;
							while (j <= retry) {
								LogHelper.log("BACKUP", 1,"Upload File : Not logged in");
								if (1 == login(ctx, deviceId, loginDetail, networkType).retryCount)
								{
									LogHelper.log("BACKUP", 3,"Upload File : logged in");
									i = 0;
									backupCompletedFlag = false;
									break;
								}
								if (loopretry == 2)
								{
									return response;
								}
								loopretry = loopretry + 1;
							}
							// This cancels the loop's increment, so the retry after login does not
							// count against the two attempts.
							j--;
							continue;
						} else if (6 == response[0].resultCode) {
							// Invalid file type (6) and limit reached (15) are returned at once
							// without retrying.
							LogHelper.log("BACKUP", 5,"Upload File response: invalid file type");
							return response;
						} else if (15 == response[0].resultCode) {
							LogHelper.log("BACKUP", 5, "Upload File response: limit reached");
							return response;
						} else if (1 != response[0].retryCount) {
							if (2 == j)
								return null;
							continue;
						} else {
							// The last chunk's success returns its records directly, so no
							// progress event is logged for it.
							if (lastChunk == 1 ) {
								uploadedDataSize = uploadedDataSize
										+ (int) (fileLength - i);	
								return response;
							}
							// With no fileData, or past the first block, the offset moves on by
							// one full chunk.
							if(fileData == null) {
								uploadedDataSize = uploadedDataSize
										+ 261120L;
								i = i + 261120;
							} else if(!firstblockFlag) {	
								uploadedDataSize = uploadedDataSize
										+ 261120L;
								i = i + 261120;
							} else {
								// On the first success with fileData present, the prefix phase
								// ends. The offset goes back to 0 so the file is read from its
								// start, and uploadedDataSize restarts at fileData.length.
								i = 0;
								uploadedDataSize = fileData.length;
								backupCompletedFlag = true;
								i = 0;
							}
							
						}
						
					} else {
						LogHelper.log("BACKUP", 5, "Server response : status = " + baseMessage.retryCount + " :: errorCode: " + baseMessage.resultCode);
						// && binds tighter than ||, so a timeout (105) with performLogin set
						// returns at once. Other transport failures get a second attempt and are
						// returned after it.
						if (105 == baseMessage.resultCode && performLogin || 2 == j)
							return new BaseMessage[] { baseMessage };
						continue;
					}
				} catch(ErrorCodeException e){
					// ErrorCodeException is not retried and propagates to the caller.
					LogHelper.logException("BACKUP", 5, "Error(InterruptedException) while uploading file", e);
					throw e;
				}
				catch (Exception e) {
					LogHelper.logException("BACKUP", 5, "Error while uploading file", e);
					// After the second failed attempt, types 4 and up get a message with code 103,
					// and lower types get null.
					if (2 == j) {
						
						if(4 <= backupType) 
						{
							baseMessage.retryCount=0;baseMessage.resultCode= 103;
								return new BaseMessage[]{baseMessage};
						}
						else return null;
					}
					continue;
				}
				// Without a logger, the break moves straight on to the next chunk.
				if (logger == null)
					break;
				try {
					// Types 4 and up report the assigned file id, total length and bytes uploaded.
					// Others report the length and i, which has already moved past the chunk just
					// sent.
					if (4 <= backupType)
						logger.logEvent(1,assignedFileId, fileLength, uploadedDataSize);
					else
						logger.logEvent(1,fileLength, i);
					break;
				} catch (Exception e) {
					LogHelper.logException("BACKUP", 5, "Error while uploading file", e);
					// A logger failure on the first attempt falls through to another pass of the
					// retry loop. Because i has already advanced, that pass sends the following
					// chunk.
					if (2 == j) {
						if(4 <= backupType) 
						{
							baseMessage.retryCount=0;baseMessage.resultCode= 103;
								return new BaseMessage[]{baseMessage};
						}
						else return null;
					}
				}
			}
		}
		
		// This is reached only when the outer loop ends with i past fileLength and no return
		// fired. It returns the last message received.
		return new BaseMessage[] { baseMessage };
	}	
	
	public static BaseMessage[] uploadFile(final Context ctx,
			final String deviceId, final File file, final int backupType, final byte[] bossDate,
			final int networkType, final LoginDetail loginDetail, final boolean performLogin, final BackupLogger logger) throws BackupException, ErrorCodeException
	{
		// It passes -1 as the assigned file id, and bossDate becomes the fileData sent before the
		// file for type 4+ uploads.
		BaseMessage[] baseMessage=uploadFileInChunks(ctx,deviceId,-1,file,backupType,bossDate,networkType,loginDetail,performLogin,logger);
		return baseMessage;
		
	}
	
	
	
	/**
	 * Function to download file
	 * 
	 * @param ctx								Application context
	 * @param deviceId							Device Identification Number
	 * @param backupType					Backup type
	 * @param fullPath							Fully qualified client file id
	 * @param networkType						NetworkType
	 * @param loginDetail						Login credential
	 * @return									Json response
	 * @throws BackupException					Indicate error or expcetion during backup operation
	 */
	public static BaseMessage downloadFile(final Context ctx,
			final String deviceId, final int backupType, final String fullPath,final int networkType, final LoginDetail loginDetail, final BackupLogger logger) throws BackupException, StorageException
			{
		if (session == null) {
			throw new BackupException("Need Login");
		}
		
		// The operation value -1 reaches the file writer as its contentOffset through
		// executeRequest.
		BaseMessage response = sendRequestWithRetry(ctx, deviceId, backupType, -1,
				new DownloadByTypeRequest(deviceId, backupType,fullPath), networkType, loginDetail, logger);

		
				return response;
	}
	
	/**
	 * Function to download file using assigned file id
	 * 
	 * @param ctx								Application context
	 * @param deviceId							Device Identification Number
	 * @param fileId							Filed id
	 * @param backupType						Backup type
	 * @param fileFullName						Fully qualified client file id
	 * @param networkType						NetworkType
	 * @return									Json response
	 * @throws BackupException					Indicate error or expcetion during backup operation
	 */
	public static BaseMessage downloadFileWithType(final Context ctx,
			final String deviceId, final int fileId, final int backupType, final String fileFullName, final int networkType, final LoginDetail loginDetail, final BackupLogger logger) throws BackupException, StorageException
			{
	
		if (session == null) {
			throw new BackupException("Need Login");
		}
		
		// fileId goes in as typeOfOperation, which executeRequest passes to the writer as
		// contentOffset.
		return sendRequestWithRetry(ctx, deviceId, backupType,fileId, new com.bratavio.sdk.backup.api.DownloadByIdRequest(deviceId, fileId,backupType, fileFullName), networkType, loginDetail, logger);
		
	}
	
	/**
	 * Function to send request to server
	 * 
	 * @param ctx												Application context
	 * @param deviceId											Device Identification Number
	 * @param backupType					Backup type
	 * @param typeOfOperation									Operation to be performed
	 * @param request											Json request object
	 * @param networkType										Network type
	 * @param loginDetail										Login credential information
	 * @return													Json response
	 */
	@SneakyThrows
	private static BaseMessage sendRequestWithRetry(final Context ctx,
			final String deviceId, final int backupType, final int typeOfOperation,
			BaseRequest request,final int networkType,
			final LoginDetail loginDetail, final BackupLogger logger) throws StorageException {
	
		BaseMessage baseMessage=null;
		// There are two attempts, but only a code 14 or an exception leads to another one. Any
		// other result, including failure codes 100 to 105, is returned after the first attempt.
		loop: for (int j =1; j <=2; j++) {
			LogHelper.log("BACKUP", 1,"Get server response : RetryCount : "+j);
			try {
				
				baseMessage = executeRequest(ctx, backupType, typeOfOperation,request, networkType, logger);
				if (baseMessage != null) {
					
					if (14 == baseMessage.resultCode) {
						int m = 1;
						// The login loop allows up to two logins: m becomes 2 after the first
						// failure, and a second failure returns the message still carrying code
						// 14. A success leaves the loop, and j-- keeps the repeat from counting.
						while (j <= 2 && 1 != login(ctx, deviceId, loginDetail, networkType).retryCount) {
							if (m == 2)
								return baseMessage;
							m = m + 1;
						}
						j--;
						continue loop;
					}
					
					break loop;
				} else if (j == 2)
					return null;
			} catch (com.bratavio.lib.file.StorageException e) {
				// A storage failure from the download writer propagates instead of being turned
				// into a null result.
				throw e;
			}
			
			
			catch (Exception e) {
				LogHelper.logException("BACKUP", 5, "Error while getting server response", e);
				// Other exceptions, such as BackupException when the session is gone, are logged.
				// On the second attempt they give null.
				if (j == 2)
					return null;
			}
		}
	
		return baseMessage;
	}

	/**
	 * To delete all backup data
	 * 
	 * @param ctx									Application context
	 * @param deviceId								Device Identification Number
	 * @param networkType							Network type
	 * @param loginDetail							Login credential
	 * @return										Json response
	 * @throws BackupException						Indicate error or expcetion during backup operation
	 */
	public static BaseMessage deleteAll(final Context ctx,
			final String deviceId, final int networkType,final LoginDetail loginDetail) throws BackupException {
		
		if (session == null) {
			throw new BackupException("Need Login");
		}
		DeleteAllRequest deleteAllRequest = new DeleteAllRequest(deviceId);
		
		// This loop makes two attempts. A parsed code 14 triggers up to two logins and an
		// uncounted retry, and a parsed success is returned. On the second attempt, a failure of
		// either kind returns the raw BaseMessage rather than the parsed result.
		loop: for (int j =1; j <=2; j++) {
			try {
				LogHelper.log("BACKUP", 1,"Delete All retry="+ j);
				BaseMessage baseMessage = postRequest(ctx,deleteAllRequest,networkType);
				// retryCount 1 here only means the exchange succeeded. The parsed DeleteAllResult
				// carries the server's own status.
				if (1 == baseMessage.retryCount) {
					DeleteAllResult response = new DeleteAllResult(
							baseMessage.payload);
					if (14 == response.resultCode) {
						int m = 1;
						while (j <= 2 && 1 != login(ctx, deviceId, loginDetail, networkType).retryCount) {
							if (2 == m)
								return response;
							m = m + 1;
						}
						j--;
						continue loop;
					}
					else if (response.retryCount == 1) {
						return response;
					} else if (j == 2)
						return baseMessage;
				} else if (j == 2)
					return baseMessage;
				} catch (Exception e) {LogHelper.logException("BACKUP", 5, "Error while deleting all data", e);
				// An exception on the first attempt is retried, and on the second it gives null.
				if (j == 2)
					return null;
			}
		}
		return null;
	}
	
	/**
	 * To delete backup data of specific type
	 * 
	 * @param ctx											Application context
	 * @param deviceId										Device Identification Number
	 * @param backupType									Backup type
	 * @param networkType									Network type
	 * @param loginDetail									Login credential
	 * @return												Json response
	 * @throws BackupException								Indicate error or expcetion during backup operation
	 */
	public static BaseMessage deleteByType(final Context ctx,
			final String deviceId, final int backupType, final int networkType,final LoginDetail loginDetail)
			throws BackupException {
		
		if (session == null) {
			throw new BackupException("Need Login");
		}

		DeleteByTypeRequest deleteByTypeRequest = new DeleteByTypeRequest(
				deviceId, backupType);
				loop: for (int j =1; j <=2; j++) {
			try {
				LogHelper.log("BACKUP", 1,"DeleteByType : retry="+j);
				// It follows the same flow as deleteAll except for the second-attempt cases.
				BaseMessage baseMessage = postRequest(ctx,deleteByTypeRequest,networkType);
				if (1 == baseMessage.retryCount) {
					DeleteByTypeResult response = new DeleteByTypeResult(
							baseMessage.payload);
					if (14 == response.resultCode) {
						int m = 1;
						while (j <= 2 && 1 != login(ctx, deviceId, loginDetail, networkType).retryCount) {
							if (2 == m)
								return response;
							m = m + 1;
						}
						j--;
						continue loop;
					}
					else if (response.retryCount == 1) {
						// A parsed success is returned. A parsed failure is tried once more and
						// then yields null, while a transport failure on the second attempt yields
						// the raw message.
						return response;
					} else if (j == 2)
						return null;
				} else if (j == 2)
					return baseMessage;
			} catch (Exception e) {
				LogHelper.logException("BACKUP", 5, "DeleteByType : Error while deleting specific type", e);
				if (j == 2)
					return null;
			}
		}
		return null;
	}

	/**
	 * To get last backup date
	 * 
	 * @param ctx							Application context
	 * @param deviceId						Device Identification Number
	 * @param networkType					Network type
	 * @return								Json response
	 * @throws BackupException				Indicate error or expcetion during backup operation
	 */
	public static BaseMessage getLastBackupDate(final Context ctx,
			final String deviceId, final int networkType,final LoginDetail loginDetail)
			throws BackupException {
		if (session == null) {
			throw new BackupException("Need Login");
		}
		LastBackupDateRequest lastBackupDate = new LastBackupDateRequest(
				deviceId);
		loop: for (int j =1; j <=2; j++) {
			try {
				LogHelper.log("BACKUP", 1,"getLastBackupDate retry="+j);
				// This goes through sendRequest and executeRequest rather than postRequest, so
				// connectivity is checked and transport errors come back as result codes.
				BaseMessage baseMessage = sendRequest(ctx,lastBackupDate,networkType);
				// For transport failures, a timeout (105) is returned at once, and other codes are
				// tried once more before the message is returned.
				if (1 == baseMessage.retryCount) {
					LastBackupDateResult response = new LastBackupDateResult(
							baseMessage.payload);
					if (14 == response.resultCode) {
						int m = 1;
						while (j <= 2 && 1 != login(ctx, deviceId, loginDetail, networkType).retryCount) {
							if (2 == m)
								return response;
							m = m + 1;
						}
						j--;
						continue loop;
					}
					else{
					// Any parsed result other than 14 is returned as is, without checking its own
					// status.
					return response;
					}
				} else if (105 == baseMessage.resultCode)
					return baseMessage;
				else if (j == 2) {
					return baseMessage;
				}
			} catch (Exception e) {
				LogHelper.logException("BACKUP", 5, "Error while getting last backup date", e);
				if (j == 2)
					return null;
			}
		}
		return null;
	}

	/**
	 * 
	 * Get the backup history
	 * 
	 * @param ctx							Application context
	 * @param deviceId						Device Identification Number
	 * @param networkType					Network type
	 * @param loginDetail					Login credential
	 * @return								Json response
	 * @throws BackupException				Indicate error or expcetion during backup operation
	 */
	public static BaseMessage getBackupHistory(final Context ctx,
			final String deviceId, final int networkType,final LoginDetail loginDetail)
			throws BackupException {
		if (session == null) {
			throw new BackupException("Need Login");
		}

		LogHelper.log("BACKUP", 3, "Getting backup history");
		GetBackupHistoryRequest backupHistoryRequest = new GetBackupHistoryRequest(deviceId);
		loop: for (int j =1; j <=2; j++) {
			try {
				LogHelper.log("BACKUP", 1,"getBackupHistory retry="+j);
				// On success the payload becomes a BackupHistoryResult, and transport codes are
				// handled as in getLastBackupDate.
				BaseMessage baseMessage = sendRequest(ctx,backupHistoryRequest,networkType);
				if (baseMessage.retryCount == 1) {
					BackupHistoryResult response = new BackupHistoryResult(
							baseMessage.payload);
					if (14 == response.resultCode ) {
						LogHelper.log("BACKUP", 1, "Getting backup history : Got 'NOT_LOGGED_IN' error so login");
						int m = 1;
						while (j <= 2) {
							// Unlike the other methods, this loop checks login's result for null
							// and returns the login message directly when its resultCode is 20.
							baseMessage = login(ctx, deviceId, loginDetail,
									networkType);
							if (baseMessage != null) {
								if (1 == baseMessage.retryCount)
									break;
								if (20 == baseMessage.resultCode)
									return baseMessage;
							}
							// Two failed logins return the parsed history result, which still
							// carries code 14.
							if (2 == m)
								return response;
							m = m + 1;
						}
						j--;
					continue loop;
			}
					else{return response;}
				} else if (105 == baseMessage.resultCode)
					return baseMessage;
				else if (j == 2) {
					return baseMessage;
				}
			} catch (Exception e) {
				LogHelper.logException("BACKUP", 5, "Error while getting backup history", e);
				if (j == 2)
					return null;
			}
		}
		return null;
	}

	/**
	 * To get backup file ids
	 * 
	 * @param ctx									Application context
	 * @param deviceId								Device Identification Number
	 * @param backupType							Backup type
	 * @param networkType							NetworkType
	 * @return										Json response
	 * @throws BackupException						Indicate error or expcetion during backup operation
	 */
	public static BaseMessage getFileIds(final Context ctx,
			final String deviceId, final int backupType, final int networkType,final LoginDetail loginDetail)
			throws BackupException {
	
		if (session == null) {
			throw new BackupException("Need Login");
		}

		LogHelper.log("BACKUP", 3, "Getting fileIds for type : "+backupType);
		GetFileIdsRequest fileIdsRequest = new GetFileIdsRequest(
				deviceId, backupType);
		loop: for (int j =1; j <=2; j++) {
			try {
				LogHelper.log("BACKUP", 1,"getFileIds retry="+j);
				// This follows the same flow as getLastBackupDate: one uncounted retry after
				// re-login, and an immediate return on timeout.
				BaseMessage baseMessage = sendRequest(ctx,fileIdsRequest,networkType);
				if (1 == baseMessage.retryCount) {
					FileIdsResult response = new FileIdsResult(
							baseMessage.payload);
					if (14 == response.resultCode) {
						int m = 1;
						while (j <= 2 && 1 != login(ctx, deviceId, loginDetail, networkType).retryCount) {
							if (2 == m)
								return response;
							m = m + 1;
						}
						j--;
						continue loop;
					}
					else{
					return response;}
				} else if (105 == baseMessage.resultCode)
					return baseMessage;
				else if (j == 2) {
					return baseMessage;
				}
			} catch (Exception e) {
				LogHelper.logException("BACKUP", 5, "Error while getting file Id", e);
				if (j == 2)
					return null;
			}
		}
		return null;
	}

	/**
	 * Function to peform Login to server
	 * 
	 * @param ctx									Application context
	 * @param deviceId								Device Identification Number
	 * @param loginDetail							Login credential
	 * @param networkType							NetworkType
	 * @return										Login response
	 */
	@SneakyThrows
	public synchronized static BaseMessage login(final Context ctx,
			final String deviceId, final LoginDetail loginDetail,
			final int networkType) throws BackupError {

		BaseMessage baseMessage = null;
		
		LogHelper.log("BACKUP", 3, "Starting login");
				
		// The null check sits outside the try, so BackupError reaches the caller instead of
		// becoming a null result.
		if (loginDetail==null) {
			throw new BackupError("Invalid input");
		}
		try {
			
			 LogHelper.log("BACKUP", 1, "Login with details : "+ deviceId);
			  
			// The new client is stored before the login request because postRequest refuses to run
			// with a null session. It stays set even when the login request then fails.
			session = new HttpClient(true,
					SdkCore.getConnectTimeout(), SdkCore.getSocketTimeout(),
					1);
		
				
				baseMessage = postRequest(ctx, new LoginRequest(deviceId, loginDetail.getDeviceId(),loginDetail.getPassword(),loginDetail.getBuildVersion()),networkType);
				// Only a successful exchange is turned into a TimestampResponse. Failure messages
				// are returned raw, and exceptions give null.
				if ((baseMessage != null)
						&& (1 == baseMessage.retryCount))
				baseMessage = new TimestampResponse(baseMessage.payload);
		} catch (Exception e) {
			LogHelper.logException("BACKUP", 5, "Error while login", e);
			baseMessage = null;
		}
		return baseMessage;
	}

	/**
	 * 
	 * To perform logout from backup server
	 * 
	 * @param ctx							Application context
	 * @param deviceId						Device Identification Number
     * @param networkType					Network type
	 * @return								Logout server response
	 * @throws BackupException				Indicate error or expcetion during backup operation
	 */
	public synchronized static BaseMessage logout(final Context ctx,
			final String deviceId, final int networkType) throws BackupException {
		LogHelper.log("BACKUP", 3, "Starting logout operation");
		// Both login and logout are synchronized on the class, so a logout cannot clear the
		// session while a login is replacing it. The other methods are not synchronized.
		if (session == null) {
			throw new BackupException("Need Login");
		}

		BaseMessage baseMessage = null;
		try {
			LogOutRequest logOutRequest = new LogOutRequest(deviceId);
			// This header map is built here but is not passed to postRequest.
			Map<String, String> header = new TreeMap<String, String>();
			header.put("Content-Type", logOutRequest.contentType);
			header.put("Json-Length", String.valueOf(logOutRequest.bodyLength));
			baseMessage = postRequest(ctx, logOutRequest, networkType);
			if (1 == baseMessage.retryCount) {
				LogHelper.log("BACKUP", 1, "Logout successful so clearing communication handler");
				// The session is cleared only after a successful exchange, so later calls throw
				// "Need Login" until login runs again. A failed logout leaves the session in
				// place.
				session = null;
				BackupStatusResult backupStatusResult = new BackupStatusResult(
						baseMessage.payload);
				baseMessage = backupStatusResult; 
				LogHelper.log("BACKUP", 1, "Logout response"+backupStatusResult.payload);
			}
		} catch (Exception e) {
			LogHelper.logException("BACKUP", 5, "Error while logout ", e);
			// Any exception, including a failed payload parse after the session was cleared, gives
			// null.
			baseMessage = null;
		}
		return baseMessage;
	}
}
