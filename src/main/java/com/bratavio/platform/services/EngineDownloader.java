package com.bratavio.platform.services;

import android.text.TextUtils;

import com.bratavio.java.event.EventListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.network.exception.HostException;
import com.bratavio.lib.network.exception.NetworkException;
import com.bratavio.lib.network.exception.ServiceException;
import com.bratavio.lib.network.http.HttpClient2;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.storage.StreamUtils;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.lib.util.zip.CompressionException;
import com.bratavio.lib.util.zip.ZipHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.scan.ScanStrings;
import com.bratavio.platform.scan.engine.download.DownloadEngineHelper;
import com.bratavio.platform.scan.engine.download.DownloadState;
import com.bratavio.platform.scan.engine.download.EngineIndexParser;
import com.bratavio.platform.scan.engine.download.FileInfo;
import com.bratavio.platform.scan.engine.download.MirrorLinkHolder;
import com.bratavio.platform.scan.engine.download.ScanEngineDetails;
import com.bratavio.platform.scan.engine.download.ScanEngineFileDownloadEvent;
import com.bratavio.platform.utils.FileUtil;
import com.bratavio.platform.utils.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * DownloadEngine Service downloads Engine of Antivirus When there is internet
 * connection
 */
public class EngineDownloader implements EventListener, Handler2, Runnable {

	// engine operation will run in this thread
	volatile Thread worker;

	// holds the instance for singleton constraint
	public static EngineDownloader instance;

	// used to identify the engine operation is in progress or not
	private boolean downloading = false;

	// prefername for storing the download engine details
	private static final String PREF_NAME = "PREF_ANTIVIRUS";

	// key name for storing engine path
	private static final String ENGINE_DOWNLOAD_PATH_KEY = "KEY_DOWNLOAD_ENGINE_LOCATION";

	// name of the index file
	private static final String INDEX_FILE_NAME = "index.dat";

	// name of key for storing downloaded architecture
	private static final String ARCH_KEY = "KEY_DOWNLOAD_ARCHITECUTRE_NAME";

	private EngineDownloader() {
	}

	/**
	 * Singleton instance returns the instance of the engine download class
	 *
	 * @return instance of EngineDownloader
	 */
	public static EngineDownloader getInstance() {

		if (instance == null) {

			instance = new EngineDownloader();
		}
		return instance;
	}

	/**
	 * Starts the engine download service and registers for network events.
	 */
	@Override
	public void onStart() {
		downloading = true;

		LogHelper.log("ENGINE", 1,
				"Starting engine download service");

		ApplicationManager.getInstance().addNotifier(2, this,
				0);

		// It will start the download thread
		startDownloadThread();
	}

	/**
	 * starts the download thread
	 */
	private synchronized void startDownloadThread() {

		try {
			if (worker == null) {
				downloading = true;
				worker = new Thread(this);
				worker.start();
			}
		} catch (Exception e) {
			LogHelper.log("ENGINE", 5,
					"Error while starting the downloading of engine file ");
		}

	}

	/**
	 * Stops the engine download service.
	 */
	@Override
	public synchronized void onStop() {

		LogHelper.log("ENGINE", 1,
				"Stopping engine download service");

		try {
			if (worker != null) {
				worker.interrupt();
				worker = null;
			}
			// deregister the engine services only when all files are downloaded
			if (DownloadEngineHelper.isEngineFilesCopied()) {
				ApplicationManager.getInstance().removeNotifier(
						2, this, 0);
			}

			downloading = false;

		} catch (Exception e) {

			LogHelper.log("ENGINE", 5,
					"Error while sttopping the downloading of engine file ");
		}

	}

	/**
	 * This function handles the parsing of index file
	 *
	 * @param indexPath directory containing the index file
	 * @return ScanEngineFileDownloadEvent event information
	 * @throws IOException
	 *             any I/O problem while reading the file
	 */
	private ScanEngineFileDownloadEvent parseIndexFile(String indexPath)
			throws IOException {

		LogHelper.log("ENGINE", 1,
				"Parsing index file present at path : " + indexPath);

		indexPath = StorageFile.combinePath(indexPath, INDEX_FILE_NAME);

		InputStream in = null;
		ScanEngineFileDownloadEvent event = new ScanEngineFileDownloadEvent();
		event.setFinalStatus(1);
		event.setFinalError(-1);
		DownloadEngineHelper.storeScanEngineEventDetails2(event);

		try {

			in = new FileInputStream(new File(indexPath));
			EngineIndexParser indexFileParser = new EngineIndexParser();

			// parsing the index file
			DownloadState engineState = indexFileParser.parse(in);
			if (engineState != null) {

				event.setMirrorLinks(engineState.getLinks());
				MirrorLinkHolder linkHolder = engineState.getLinkHolder();
				if (linkHolder != null && linkHolder.getLinks() != null) {

					for (String link : linkHolder.getLinks())
						event.addFileInfo(new FileInfo(link,
								0, -1));
				}
				// getting the supported architecture
				String architecture = DownloadEngineHelper
						.getLibraryEngineFiles();

				if (architecture != null) {
					if (engineState.getFileItems() != null) {
						for (ScanEngineDetails files : engineState
								.getFileItems()) {
							if (files.getLibraryName() != null
									&& architecture.equals(files
											.getLibraryName())) {

								event.setDescription(architecture);
								if (files.getFiles() != null)

									for (String fileName : files.getFiles())
										event.addFileInfo(new FileInfo(
												fileName,
												0, -1));
							}

						}
					}

				} else {
					event.setFinalStatus(2);
					event.setFinalError(1);
					LogHelper
							.log("ENGINE",
									5,
									"While parsing index file supported CPU Type for engine is not found");
				}

			}
		} catch (XmlPullParserException e) {

			LogHelper.logException("ENGINE", 5,
					"Error while parsing index file", e);
		} finally {
			if (in != null)
				in.close();
		}

		return event;
	}

	/**
	 * Downloads the index file when needed and parses it.
	 */
	private ScanEngineFileDownloadEvent prepareEngine() {

		ScanEngineFileDownloadEvent engineFileDetails = null;

		try {
			boolean newDownload = false;
			String indexPath = SecurePrefs.getString2(
					ApplicationManager.getAppContext(), PREF_NAME,
					ENGINE_DOWNLOAD_PATH_KEY, null);

			// download the index file if it is a first time download
			if (indexPath == null) {

				// take path from engine directory here
				indexPath = this.getEngineDirectory();

				LogHelper
						.log("ENGINE",
								1,
								"Download engine path is not present so downloading engine to path : "
										+ indexPath);
				(new File(indexPath)).mkdirs();

				downloadIndexFile(indexPath);
				newDownload = true;

			} else {

				LogHelper
						.log("ENGINE",
								1,
								"Download engine path is present so checking for files : path : "
										+ indexPath);

				File file = new File(indexPath);
				if (file.isDirectory()) { // directory exists

					// directory exists, check for the index file
					String indexFileName = StorageFile.combinePath(indexPath,
							INDEX_FILE_NAME);
					LogHelper
							.log("ENGINE",
									1,
									"Download engine directory is present so checking index file : Path : "
											+ indexFileName);
					if (!((new File(indexFileName)).exists())) {
						LogHelper
								.log("ENGINE",
										1,
										"Index file is not present so downloading new files to path : "
												+ indexPath);
						downloadIndexFile(indexPath);
						newDownload = true;

					}
				} else { // directory does not exist
					indexPath = getEngineDirectory();

					(new File(indexPath)).mkdirs();

					LogHelper
							.log("ENGINE",
									1,
									"Download engine directory is not so creating at new location : "
											+ indexPath);

					downloadIndexFile(indexPath);
					newDownload = true;
				}

			}
			// index file download and params set. Lets parse the index file
			String indexFileName = StorageFile.combinePath(indexPath,
					INDEX_FILE_NAME);
			if ((new File(indexFileName)).exists()) {

				LogHelper
						.log("ENGINE",
								1,
								"Index file downloaded/present so parsing it : Path : "
										+ indexFileName);
				engineFileDetails = this.parseIndexFile(indexPath);
				if (engineFileDetails != null && newDownload) {
					DownloadEngineHelper
							.storeScanEngineEventDetails2(engineFileDetails);
					// sending only when parsing done
					ApplicationManager.getInstance().notifyEvent(
							15,
							engineFileDetails, 104);
				}
				return engineFileDetails;
			} else {
				LogHelper
						.log("ENGINE",
								1,
								"Index file is not present so unable to parse : Path : "
										+ indexFileName);
				engineFileDetails = new ScanEngineFileDownloadEvent();
				engineFileDetails
						.setFinalStatus(2);
				engineFileDetails
						.setFinalError(1);
				return engineFileDetails;
			}

		} catch (ServiceException e) {
			LogHelper
					.logException("ENGINE",
							5,
							"Error while processing engine index file : NetworkUnavailableException",
							e);
			engineFileDetails = new ScanEngineFileDownloadEvent();
			engineFileDetails
					.setFinalStatus(2);
			engineFileDetails
					.setFinalError(0);
			return engineFileDetails;

		} catch (HostException e) {
			LogHelper
					.logException("ENGINE",
							5,
							"Error while processing engine index file : ServerUnavailableException",
							e);
		} catch (NetworkException e) {

			LogHelper
					.logException("ENGINE",
							5,
							"Error while processing engine index file : CommunicationException",
							e);
		} catch (FileNotFoundException e) {
			LogHelper
					.logException("ENGINE",
							5,
							"Error while processing engine index file : FileNotFoundException",
							e);
		} catch (IOException e) {

			LogHelper.logException("ENGINE", 5,
					"Error while processing engine index file : IOException", e);
			String errorMessage = e.toString();
			if (StringUtils.isBlank(errorMessage) == false
					&& errorMessage.contains("ENOSPC")) {
				engineFileDetails = new ScanEngineFileDownloadEvent();
				engineFileDetails
						.setFinalStatus(2);
				engineFileDetails
						.setFinalError(2);
				return engineFileDetails;
			}
		} catch (Exception e) {

			LogHelper
					.logException("ENGINE",
							5,
							"Error while processing engine index file : Exception",
							e);
		}

		engineFileDetails = new ScanEngineFileDownloadEvent();
		engineFileDetails
				.setFinalStatus(2);
		engineFileDetails
				.setFinalError(1);

		return engineFileDetails;
	}

	/**
	 * This function handles the downling of index file
	 *
	 * @param downloadPath
	 *            Directory where we can download index file
	 * @throws NetworkException
	 *             any problem with server
	 * @throws IOException
	 *             any I/O problem while downloading file
	 */
	private void downloadIndexFile(String downloadPath)
			throws NetworkException, IOException {
		if (downloadPath == null)
			throw new IOException(downloadPath + " path is null");

		String engineAddress = getEngineUrl();
		if (engineAddress != null) {
			StringBuilder url = new StringBuilder(engineAddress);
			if (engineAddress.endsWith(File.separator))
				url.append(INDEX_FILE_NAME);
			else {
				url.append(File.separator);
				url.append(INDEX_FILE_NAME);
			}

			LogHelper.log("ENGINE", 1,
					"Downloading index file from : " + url);
			this.downloadFile(url.toString(), INDEX_FILE_NAME, downloadPath);

			SecurePrefs.putString2(ApplicationManager.getAppContext(),
					PREF_NAME, ENGINE_DOWNLOAD_PATH_KEY, downloadPath);

		}
	}

	/**
	 * run method of the Runnable interface. Starts downloading the engine
	 */
	@Override
	public void run() {

		LogHelper.log("ENGINE", 1,
				"Starting engine operation");

		/* mark the engine operation as in progress */
		ScanEngineFileDownloadEvent event = new ScanEngineFileDownloadEvent();
		event.setFinalStatus(1);
		DownloadEngineHelper.storeScanEngineEventDetails2(event);

		try {

			// we will check whether local engine are already copied or not
			if (!DownloadEngineHelper.isEngineFilesCopied()) {

				// we will check engine are available with apk or not

				String architecture = DownloadEngineHelper
						.getLibraryEngineFiles();

				if (isEngineInApk(architecture)) {

					LogHelper.log("ENGINE",
							1,
							"Engine is present with APK so not downloading");

					// copy the engine to data files directory
					if (!copyExistingEngine(architecture)) {
						LogHelper.log("ENGINE",
								1,
								"Error while copying engine files");

						this.reportStatus(
								2,
								1);
						return;
					}

					DownloadEngineHelper.setEngineFilesCopied(true);
					DownloadEngineHelper.setCpuTypeEngineFiles(architecture);

					// send event that we got the engine filles in APK
					this.reportStatus(0,
							1);

					return;

				} else if (!NetworkUtils
						.isConnected(ApplicationManager.getAppContext())) {

					LogHelper.log("ENGINE",
							5,
							"Internet not available so stopping service");

					// network is not available, report the failure
					this.reportStatus(
							2,
							0);

					this.onStop();
					return;
				}
			} else {

				LogHelper.log("ENGINE",
						1,
						"Scan engine files are already copied ");

				this
				.reportStatus(
						0,
						1);

				return;

			}

			if (isStopRequested()) {

				LogHelper.log("ENGINE", 
						1, 
						"Download Engine service stop so retuning");

				return;
			}
			ScanEngineFileDownloadEvent eventDetails = this.prepareEngine();
			if (isStopRequested()) {

				String message = "Download Engine service stop so retuning";
				LogHelper.log("ENGINE", 1,
						message);
				
				this.reportStatus(
						2,
						1);

				return;
			}
			boolean allDownloaded = false;
			if (eventDetails != null) {
				DownloadEngineHelper.storeScanEngineEventDetails2(eventDetails);

				if (2 == eventDetails
						.getFinalStatus()) {
					// we got an error and no processing required
					this.sendEngineEvent(eventDetails);
					LogHelper
							.log("ENGINE",
									5,
									"Error while downloading/parsing index file : "
											+ eventDetails.toString());
					return;
				}

				String savePath = SecurePrefs.getString2(ApplicationManager
						.getAppContext(), PREF_NAME, ENGINE_DOWNLOAD_PATH_KEY,
						null);

				LogHelper
						.log("ENGINE",
								1,
								"Parsing index file success so downloading engine files at path : "
										+ savePath);
				if (savePath != null) {
					File downloadPathDir = new File(savePath);
					if (downloadPathDir.isDirectory()) {
						String previousArchitecture = SecurePrefs.getString2(
								ApplicationManager.getAppContext(), PREF_NAME,
								ARCH_KEY, null);

						if (StringUtils.isBlank(eventDetails.getDescription()) == false) {
							if (previousArchitecture != null
									&& previousArchitecture.equals(eventDetails
											.getDescription()) == false) {

								LogHelper
										.log("ENGINE",
												1,
												"Already downloaded & current architecture is not same so deleting previous engine filesPrevious : "
														+ previousArchitecture
														+ " : Current : "
														+ eventDetails
																.getDescription());
								this.deleteDownloadDirectory(savePath, false);
							}

							int index = 0;
							int totalFile = 0;
							boolean downloadFail = false;
							// set when the download stopped for lack of space
							boolean spaceError = false;
							int buffer = 0;
							if (eventDetails.getMirrorLinks() != null
									&& !eventDetails.getMirrorLinks().isEmpty()
									&& eventDetails.getFileInfos() != null
									&& !eventDetails.getFileInfos().isEmpty()) {
								SecurePrefs.putString2(ApplicationManager
										.getAppContext(), PREF_NAME, ARCH_KEY,
										eventDetails.getDescription());
								allDownloaded = true;
								totalFile = eventDetails.getFileInfos().size();
								List<String> links = eventDetails
										.getMirrorLinks();
								int linkCount = links.size();
								boolean totalDownloadFail=false;
								for (String link : links) {

									LogHelper
											.log("ENGINE",
													1,
													"Downloading engine from link : "
															+ link);

									if (isStopRequested()) {

										String message = "Download Engine service is stop so retuning";
										LogHelper.log(
												"ENGINE",
												1, message);
										
										this.reportStatus(
												2,
												1);

										return;
									}
									index++;
									buffer = 0;
									allDownloaded = true;
									for (FileInfo fileInfo : eventDetails
											.getFileInfos()) {

										if (isStopRequested()) {

											String message = "Download Engine service is stop so retuning";
											LogHelper.log(
													"ENGINE",
													1,
													message);
											
											this.reportStatus(
													2,
													1);

											return;
										}
										if (fileInfo.getName() == null) {
											LogHelper
													.log("ENGINE",
															5,
															"After parsing architecture info file name not found");
											continue;
										}
										if (2 == fileInfo
												.getPriority()) {
											LogHelper
													.log(
															"ENGINE",
															1,
															"File already downloaded so not downloading File : "
																	+ fileInfo
																			.getName());
											if (1 < index)
												this
														.sendEngineEvent(eventDetails);
											buffer += 1;
											continue;
										}
										downloadFail = false;
										String fileName = fileInfo.getName();
										if (!TextUtils.isEmpty(fileName)) {
											LogHelper.log(
													"ENGINE",
													1,
													"Got file name to download : "
															+ fileName);
											File checkFile = new File(
													StorageFile
															.combinePath(
																	savePath,
																	fileName));
											if (checkFile.exists()) {
												fileInfo.setPriority(2);
												LogHelper
														.log(
																"ENGINE",
																1,
																"File is already downloaded so not downloading : "
																		+ fileInfo
																				.getName());
												DownloadEngineHelper
														.storeScanEngineEventDetails2(eventDetails);

												if (1 < index)
													this
															.sendEngineEvent(eventDetails);

												buffer += 1;
												continue;
											} else {
												try {
													ApplicationManager
															.getInstance()
															.notifyEvent(
																	15,
																	eventDetails,
																	104);

													StringBuilder locationUrl = new StringBuilder();

													if (link.endsWith(File.separator)) {
														if (fileInfo
																.getName()
																.startsWith(
																		File.separator)) {
															locationUrl
																	.append(
																			link,
																			0,
																			link
																					.lastIndexOf(File.separator));
															locationUrl
																	.append(fileInfo
																			.getName());

														} else {
															locationUrl
																	.append(link);
															locationUrl
																	.append(fileInfo
																			.getName());
														}
													} else {
														if (fileInfo
																.getName()
																.startsWith(
																		File.separator)) {
															locationUrl
																	.append(link);
															locationUrl
																	.append(fileInfo
																			.getName());

														} else {
															locationUrl
																	.append(link);
															locationUrl
																	.append(File.separator);
															locationUrl
																	.append(fileInfo
																			.getName());
														}

													}

													if (0 < locationUrl
															.length()) {
														LogHelper
																.log(
																		"ENGINE",
																		1,
																		"Final file download path : "
																				+ locationUrl
																						.toString());

														this.downloadFile(
																locationUrl
																		.toString(),
																fileInfo
																		.getName(),
																savePath);
														LogHelper
																.log(
																		"ENGINE",
																		1,
																		"Download file success : "
																				+ fileInfo
																						.getName());

														buffer += 1;
														downloadFail = false;
													} else {
														LogHelper
																.log(
																		"ENGINE",
																		5,
																		"Error while creating file download path : "
																				+ fileInfo
																						.getName());
														continue;
													}

												} catch (ServiceException e) {
													LogHelper
															.logException(
																	"ENGINE",
																	5,
																	"Error while downloading engine files : NetworkUnavailableException : File : "
																			+ fileInfo
																					.getName(),
																	e);
													// if we are uanble to
													// download remove the file
													this
															.deleteEngineFile(
																	savePath,
																	fileInfo);

													eventDetails
															.setFinalStatus(2);
													eventDetails
															.setFinalError(0);

													// mark the file as failed
													fileInfo
															.setPriority(3);
													fileInfo
															.setRetries(0);
													DownloadEngineHelper
															.storeScanEngineEventDetails2(eventDetails);
													this
															.sendEngineEvent(eventDetails);

													return;
												} catch (HostException e) {
													LogHelper
															.logException(
																	"ENGINE",
																	5,
																	"Error while downloading engine files : ServerUnavailableException : Link : "
																			+ link,
																	e);
													LogHelper
															.logException(
																	"ENGINE",
																	5,
																	"Error while downloading engine files : ServerUnavailableException : File : "
																			+ fileInfo
																					.getName(),
																	e);

													if (linkCount == index) {
														LogHelper
																.log(
																		"ENGINE",
																		5,
																		"Got ServerUnavailableException : All server's are unreachable");
														downloadFail = true;
														allDownloaded = false;
														totalDownloadFail=true;
													} else if (index < linkCount) {
														LogHelper
																.log(
																		"ENGINE",
																		5,
																		"Got ServerUnavailableException so checking with next link");
														this
																.deleteEngineFile(
																		savePath,
																		fileInfo);
														allDownloaded = false;
														break; // if service unavailable
														// check with next link
													}

												} catch (NetworkException e) {
													LogHelper
															.logException(
																	"ENGINE",
																	5,
																	"Error while downloading engine files : CommunicationException : File "
																			+ fileInfo
																					.getName(),
																	e);
													// to download next file
													// failure in this may lead
													// to failure of other
													downloadFail = true;
													allDownloaded = false;
												} catch (IOException e) {
													LogHelper
															.logException(
																	"ENGINE",
																	5,
																	"Error while downloading engine files : IOException : File "
																			+ fileInfo
																					.getName(),
																	e);
													// to download next file
													// failure in this may lead
													// to failure of other
													downloadFail = true;
													allDownloaded = false;
													String errorMessage = e
															.toString();
													if (StringUtils
															.isBlank(errorMessage) == false
															&& errorMessage
																	.contains("ENOSPC")) {
														LogHelper
																.log(
																		"ENGINE",
																		1,
																		"Engine download failed due to space error");

														this
																.deleteEngineFile(
																		savePath,
																		fileInfo);

														spaceError = true;
														allDownloaded = false;
														break;
													}

												}
											}

											if (downloadFail) {

												this.deleteEngineFile(savePath,
														fileInfo);

											} else {
												// marked the file as downloaded
												fileInfo
														.setPriority(2);
												// We will send one notification for
												// every downloaded file
												this
														.sendEngineEvent(eventDetails);
												LogHelper
														.log(
																"ENGINE",
																1,
																"Engine file downloaded so sending event : "
																		+ fileInfo
																				.getName());

											}
											DownloadEngineHelper
													.storeScanEngineEventDetails2(eventDetails);
										}

									}
									if (totalDownloadFail || allDownloaded || spaceError) {
										LogHelper
												.log(
														"ENGINE",
														1,
														"Not checking for all link because server unavailable or download complete");
										break; // no need to check with other
										// link when done or failed for good
									}

								}
							}
							if (allDownloaded) {
								// all files downloaded
								DownloadEngineHelper
										.storeScanEngineEventDetails2(eventDetails);

								LogHelper
										.log(
												"ENGINE",
												1,
												"All engine file download success");
								LogHelper.log(
										"ENGINE",
										1,
										"Total file to download : " + totalFile);
								LogHelper
										.log(
												"ENGINE",
												1,
												"Downloaded file count : "
														+ buffer);
								if (totalFile == buffer) {
									this.extractEngineFiles(eventDetails);
								}

							} else {
								LogHelper.log("ENGINE",
										1,
										"Downloading of all engine file failed");
								eventDetails
										.setFinalStatus(2);
								if (spaceError)
									eventDetails
											.setFinalError(2);
								else
									eventDetails
											.setFinalError(1);

								DownloadEngineHelper
										.storeScanEngineEventDetails2(eventDetails);
								this.sendEngineEvent(eventDetails);
							}

						} else {
							LogHelper
									.log("ENGINE",
											5,
											"After parsing index file architecure name not found");
							
							this.reportStatus(
									2,
									1);
							return;
						}
					} else {
						LogHelper
								.log("ENGINE",
										1,
										"After parsing index file unable to get downloaded directory : "
												+ savePath);
						
						this.reportStatus(
								2,
								1);

						return;
					}
				}

			} else {
				LogHelper.log("ENGINE",
						5, "Error while parsing index file");
				
				this.reportStatus(
						2,
						1);
				return;
			}
		}

		catch (Exception e) {

			LogHelper
					.logException("ENGINE",
							1,
							"Error while performing downloading engine files operation ",
							e);
			
			this.reportStatus(
					2,
					1);

		} finally {

			synchronized (this) {
				if (worker == Thread.currentThread())
					this.onStop();
			}

		}

	}

	/**
	 * Checks whether the engine files are bundled with the APK
	 *
	 * @param engine
	 *            architecture for which we have to check .so files
	 * @return true, if .so engine files are present with APK else false
	 */
	private boolean isEngineInApk(String engine) {

		if (StringUtils.isBlank(engine) == false) {
			try {

				String files[] = ApplicationManager.getInstance().getContext()
						.getAssets().list(engine); // listing files presents with
				// APK

				if (files != null && 1 < files.length)
					return true;

			} catch (IOException e) {
				LogHelper
						.log("ENGINE",
								5,
								"Error while checking whether engine files are present or not in APK");
			}

		}

		return false;
	}

	/**
	 * this function handles the copying of already present .so files to data
	 * directory of application
	 *
	 * @param engine
	 *            architecture for which we have to check .so files
	 * @return true, if copied successfully else false
	 */
	private boolean copyExistingEngine(String engine) {

		try {

			String defined = DownloadEngineHelper.getEngineDirectory();

			String tempDir = DownloadEngineHelper.getTempDirectory();

			StorageFile tempDirFile = new StorageFile(tempDir);
			StorageFile definedDirFile = new StorageFile(defined);

			definedDirFile.mkdirs(ApplicationManager.getAppContext());
			tempDirFile.mkdirs(ApplicationManager.getAppContext());

			// Copying common engine assets
			FileUtil.copyAssetTree("engine", defined);

			FileUtil.copyAssetTree(engine, defined);

			return true;

		} catch (IOException e) {
			LogHelper
					.logException("ENGINE",
							5,
							"Error while copying already present .so engine files",
							e);
		} catch (StorageException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Will delete the engine file if it is failed to download.
	 *
	 * @param path
	 *            directory storing downloaded files
	 * @param fileInfos
	 *            file whcih needs to deleted
	 */
	private void deleteEngineFile(String path, FileInfo fileInfos) {
		File fileTodelete = new File(StorageFile.combinePath(path, fileInfos
				.getName()));
		LogHelper.log("ENGINE", 1,
				"Engine file failed to download so deleting : "
						+ fileInfos.getName());
		if (fileTodelete.exists()) {
			fileTodelete.delete();
		}
		fileInfos.setPriority(3);

	}

	/**
	 * True when the calling thread is no longer the worker or has been interrupted.
	 */
	private boolean isStopRequested() {
		return worker != Thread.currentThread() || Thread.currentThread().isInterrupted();
	}

	/**
	 * Stores and sends an event with the given status and error.
	 */
	private void reportStatus(int finalStatus, int finalError) {
		ScanEngineFileDownloadEvent event = new ScanEngineFileDownloadEvent();
		event.setFinalStatus(finalStatus);
		event.setFinalError(finalError);
		DownloadEngineHelper.storeScanEngineEventDetails2(event);
		this.sendEngineEvent(event);
	}

	/**
	 * Sends the engine download event to the listeners.
	 */
	private void sendEngineEvent(ScanEngineFileDownloadEvent event) {
		ApplicationManager.getInstance().notifyEvent(
				15, event,
				104);
	}

	/**
	 * copy the files to the individual engine Directory
	 *
	 * @throws CompressionException
	 * @throws IOException
	 * @throws StorageException
	 */
	private void extractEngineFiles(ScanEngineFileDownloadEvent engineFileBean)
			throws StorageException,
			CompressionException,
			IOException {

		LogHelper.log("ENGINE", 1,
				"Starting extraction of engine files");
		String path = SecurePrefs.getString2(ApplicationManager
				.getAppContext(), PREF_NAME, ENGINE_DOWNLOAD_PATH_KEY,
				null);

		if (path != null && engineFileBean.getFileInfos() != null
				&& new File(path).exists()) {

			for (FileInfo fileInfo : engineFileBean.getFileInfos()) {

				if ( ZipHelper.decompress(
						ApplicationManager.getAppContext(),
						(short) 1,
						fileInfo.getName(),
						path)) {

					LogHelper.log("ENGINE",
							1,
							"Unzip success for file : " + fileInfo.getName());
				} else {
					LogHelper
							.log("ENGINE",
									5,
									"Engine unzip failed : Path : " + path);
					LogHelper.log("ENGINE",
							5,
							"Engine unzip failed : File Name : "
									+ fileInfo.getName());
					
					this.reportStatus(
							2,
							1);
					return;

				}

			}
			LogHelper.log("ENGINE", 1,
					"Unzip success for all files so copying files");

			// Get the engine path
			String engineFilesPath = DownloadEngineHelper.getEngineDirectory();
			LogHelper.log("ENGINE", 1,
					"Application engine path : " + engineFilesPath);
			if (engineFilesPath == null) {
				LogHelper
						.log("ENGINE", 5,
								"Failed to get application engine path");

				this.reportStatus(
						2,
						1);

				return;
			}
			File appEngineDirectory = new File(engineFilesPath);

			appEngineDirectory.mkdirs();

			if (appEngineDirectory.isDirectory()) {
				LogHelper.log("ENGINE", 1,
						"Application engine directory created successfully");

				try {

					for (FileInfo fileInfo : engineFileBean.getFileInfos()) {

						String fileName = fileInfo.getName();
						fileName = fileName.substring(0,
								fileName.lastIndexOf('.'));
						LogHelper.log("ENGINE",
								1,
								"Copying files from : " + path + fileName
										+ " to location : " + engineFilesPath);

						// Copy file from Download Directory to Application
						// Engine_files Directory
						FileUtil.copyDirectory(path + "/" + fileName,
								engineFilesPath);
						LogHelper.log("ENGINE",
								1, "Copying file : "
										+ fileName + " success");
					}

					DownloadEngineHelper.setEngineFilesCopied(true);
					DownloadEngineHelper.setCpuTypeEngineFiles(engineFileBean
							.getDescription());

					this.reportStatus(
							0,
							1);

					/*
					 * send device cpu type information to analytics
					 */
					GoogleAnalyticsTracker
							.getInstance()
							.sendEvent(
									"Anti Virus",
									"Functionality",
									ResourceUtils
											.getString(ScanStrings.analytics_av_supported_cup_type)
											+ engineFileBean.getDescription(),
									null);

					LogHelper
							.log("ENGINE",
									1,
									"Copying of engines files to app directory completed successfully");

				} catch (Exception e) {

					LogHelper.logException(
							"ENGINE",
							5,
							"Error while copying engines files to app directory",
							e);

					this.reportStatus(
							2,
							1);
					return;
				}

				// we will delete the engine downloaded path
				this.deleteDownloadDirectory(path, true);

			} else {

				LogHelper.log("ENGINE",
						5,
						"Error while creating application engine directory");
				
				this.reportStatus(
						2,
						1);
				return;

			}

		}
	}

	/**
	 * This function handle the deletion of download directory
	 *
	 * @param path
	 *            Directory where all downloaded file has been kept
	 * @param deleteIndexFile
	 *            if true, all files will be deleted else index file will be
	 *            kept
	 */
	private void deleteDownloadDirectory(String path, boolean deleteIndexFile) {

		StringBuilder pathBuffer = new StringBuilder(path);
		if (path.endsWith(File.separator)) {

			pathBuffer.deleteCharAt(path.length() - 1);
		}

		LogHelper.log("ENGINE", 1,
				"Deleting downloaded engine file directory : Path : "
						+ pathBuffer);
		if (deleteIndexFile) {

			try {

				StorageFile downloadPathDir = new StorageFile(pathBuffer
						.toString());
				if (downloadPathDir.delete(ApplicationManager.getAppContext()))
					LogHelper.log("ENGINE",
							1,
							"Deleting downloaded engine file directory success");
				else
					LogHelper
							.log("ENGINE",
									1,
									"Deleting downloaded engine file directory failed");
			} catch (IOException e) {
				LogHelper.logException("ENGINE", 5,
						"deleteFiles", e);
			} catch (StorageException e) {
				LogHelper.logException("ENGINE", 5,
						"deleteFiles", e);
			}
		}

		else {

			if (deleteRecursively(new File(pathBuffer.toString())))
				LogHelper
						.log("ENGINE",
								1,
								"Deleting already downloaded engine file except index.dat success");
			else
				LogHelper
						.log("ENGINE",
								1,
								"Deleting downloaded engine file except index.dat failed");
		}

	}

	/**
	 * This function handles the recursive deletion of engine files from the
	 * given directory It will not delete the index.dat file
	 *
	 * @param file
	 *            file which needs to be deleted
	 * @return true if deletion success else false
	 */

	private boolean deleteRecursively(File file) {

		String files[] = null;
		LogHelper.log("ENGINE", 1,
				"Deleting : " + file.getPath());
		boolean delete = true;
		if (file.isDirectory()) {

			if ((files = file.list()) != null) {
				for (int i = 0; i < files.length; i++) {
					File engineDirFOrDeletion = new File(file, files[i]);

					if (engineDirFOrDeletion.isDirectory()) {

						LogHelper.log("ENGINE",
								1,
								"Deleting directory : "
										+ engineDirFOrDeletion.getPath());
						deleteRecursively(engineDirFOrDeletion);
					} else {

						if (!INDEX_FILE_NAME
								.equals(engineDirFOrDeletion.getName())) {

							LogHelper.log("ENGINE",
									1, "Deleting file : "
											+ engineDirFOrDeletion.getPath());

							if (!engineDirFOrDeletion.delete()) {
								delete = false;
								LogHelper.log("ENGINE",
										5,
										"Failed to delete : "
												+ engineDirFOrDeletion.getPath());
							}
						}
					}
				}
			}
		}

		return delete;
	}

	/**
	 * Indicates whether download service is running.
	 *
	 * @return <code>true</code> if downloading is going on <code>false</code>
	 *         otherwise
	 */
	public boolean isDownloading() {
		LogHelper.log("ENGINE", 3,
				"Downloading : " + downloading);
		return downloading;
	}

	/**
	 * Gets local path from where the engine files will be read.
	 *
	 * @return engine local file path
	 */
	private String getEngineDirectory() {

		String path = null;
		if (StorageUtils.isExternalStorageMounted()) {

			path = StorageUtils.getExternalChildPath(ApplicationManager
					.getAppContext(), "SEFile");

		} else {

			path = StorageUtils.getInternalFilePath(ApplicationManager
					.getAppContext(),
					"SEFile");
		}

		return path;

	}

	/**
	 * Gets url destination from where the engine files will be downloaded
	 * form
	 *
	 * @return engine url from where we can download the engine file
	 */
	private String getEngineUrl() {

		return ResourceUtils
				.getString(ScanStrings.scan_engine_url);
	}

	/**
	 * Downloads the given url into the given folder under the given file name.
	 */
	public void downloadFile(String url, String toFile, String indexdownloadfolder) throws NetworkException, FileNotFoundException
	{
		StreamUtils.copy(new HttpClient2(30000, 3).getStream(
				new StringBuilder(128).append(url).toString(), null),
				new FileOutputStream(new File(indexdownloadfolder, toFile)));
	}

	/**
	 * It's a method of Handler2 interface It handles the network change
	 * notification
	 *
	 */
	@Override
	public int handle(int eventType, Object data) {
		switch (eventType) {
		case 35:
			LogHelper.log("ENGINE", 1,
					"Got network change event : " + data);
			// if network is OFF no need to do anything
			if (data != null && data instanceof String
					&& !"NETWORK_NOT_CONNECTED".equals(data)) {
				// checking whether the engine files are copied or not.
				// if yes just ignore the event
				if (!DownloadEngineHelper.isEngineFilesCopied()) {
					LogHelper
							.log("ENGINE",
									1,
									"Got internet event & engine not available so downloading");

					startDownloadThread();
				}

			}
			break;
		}
		return 2;
	}

}
