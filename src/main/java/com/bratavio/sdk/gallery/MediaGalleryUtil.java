package com.bratavio.sdk.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.media.info.MediaInfo;

/**
 * MediaGalleryUtil has the functions which interacts with the system data base(Android) for all the media operations.
 */
class MediaGalleryUtil {
	/**
	 * Gets the bucket details cursor.
	 *
	 * @param context The context.
	 * @return The bucket details cursor.
	 */
	static Cursor getBucketDetailsCursor(Context context) {
		LogHelper.log("CAT_GALLERY_VAULT", 3, "Native Media Operation: get bucket details cursor");
		// for available android version use query for getting bucket details
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// MediaStore.Files is available only from API 11, which is why older releases fall
			// back to querying the image and video tables separately.
			return getAllMediaCursor(context);
		}
		return getMergedBucketDetailsCursor(context);
	}


	/**
	 * Gets the all media cursor.
	 *
	 * @param context The context.
	 * @return The cursor for Images and Videos
	 */
	@SuppressLint("NewApi")
	private static Cursor getAllMediaCursor(Context context) {
		// The caller owns the returned cursor and must close it. Null is returned if the query
		// throws.
		final Uri contentUri = MediaStore.Files.getContentUri("external");
		// get only bucket_id and bucket_display_name columns for all available
		// bucket details.
		String[] projection = new String[]{"DISTINCT " + ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME};

		// The "DISTINCT " prefix on the first projection column makes the query return each bucket
		// id and name pair once, rather than once per file.
		Cursor mediaCursor = null;

		final String MEDIA_TYPES = "3,1"; // Video = 3, Image = 1
		// With the comment above, this expands to "media_type IN(3,1)", so only videos and images
		// are returned from the files table.
		final String selection = "media_type IN(" + MEDIA_TYPES + ")";
		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"Native Media Operation : getMedia : selection: " + selection);

		try {
			mediaCursor = context.getContentResolver()
					.query(contentUri, projection, selection, null, "_id DESC");
		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5, "Native Media Operation : getMedia ", e);
		}

		return mediaCursor;
	}


	/**
	 * Gets merged Cursor of Image and Video bucket details by merging their respective cursors.
	 *
	 * @param context The context.
	 * @return The merged bucket details cursor.
	 */
	private static MergeCursor getMergedBucketDetailsCursor(Context context) {
		LogHelper.log("CAT_GALLERY_VAULT", 3, "Native Media Operation: getBucketDetails");

		Cursor imageBucketCursor = getImageBucketDetailsCursor(context);
		Cursor videoBucketCursor = getVideoBucketDetailsCursor(context);

		Cursor[] cursors = new Cursor[]{imageBucketCursor, videoBucketCursor};
		// Image bucket rows come first, then video bucket rows. DISTINCT applies to each query on
		// its own, so a bucket holding both images and videos appears twice in the merged cursor.
		MergeCursor mergeCursor = new MergeCursor(cursors);

		return mergeCursor;
	}


	/**
	 * Gets the image bucket details cursor.
	 *
	 * @param context The context.
	 * @return Image bucket details cursor.
	 */
	private static Cursor getImageBucketDetailsCursor(Context context) {
		LogHelper.log("CAT_GALLERY_VAULT", 3, "Native Media Operation: get bucket details cursor for images");

		// The caller owns the returned cursor. Null means the query failed.
		final Uri imagesUri = Media.EXTERNAL_CONTENT_URI;

		// get only bucket_id and bucket_display_name columns for all available
		// bucket details.
		String[] imagesProjection = new String[]{"DISTINCT " + ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME};
		Cursor imagesCursor = null;
		try {
			imagesCursor = context.getContentResolver()
					.query(imagesUri, imagesProjection, null, null, "_id DESC");
		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5,
					"Native Media Operation : get bucket details cursor for images: ", e);
		}

		return imagesCursor;
	}


	/**
	 * Gets the video bucket details cursor.
	 *
	 * @param context the context.
	 * @return Video bucket details cursor.
	 */
	private static Cursor getVideoBucketDetailsCursor(Context context) {
		LogHelper.log("CAT_GALLERY_VAULT", 3, "Native Media Operation: get bucket details cursor for video");

		// The caller owns the returned cursor. Null means the query failed.
		final Uri videosUri = Video.Media.EXTERNAL_CONTENT_URI;

		// get only bucket_id and bucket_display_name columns for all available
		// bucket details.
		String[] videosProjection = new String[]{"DISTINCT " + ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME};
		Cursor videosCursor = null;
		try {
			videosCursor = context.getContentResolver()
					.query(videosUri, videosProjection, null, null, "_id DESC");
		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5,
					"Native Media Operation : get bucket details cursor for video: ", e);
		}

		return videosCursor;
	}


	/**
	 * Gets the first created file path from available file list for given bucket. (for Android version >= 11)
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return The first media path from file list for given bucket id.
	 */
	@SuppressLint("NewApi")
	private static String getFirstMediaPath(Context context, String bucketId) {

		final Uri storageUri = MediaStore.Files.getContentUri("external");

		String[] projection = {Media.DATA};
		final String selection = ImageColumns.BUCKET_ID + " = ?";
		final String[] selectionArgs = {bucketId};
		final int maxLimit = 1;
		// Appended to the sort order, this gives "_id DESC LIMIT 1", so at most the single
		// highest-id row comes back.
		final String limit = "LIMIT " + maxLimit;

		Cursor mediaCursor = null;
		try {
			mediaCursor = context.getContentResolver().query(storageUri, projection, selection, selectionArgs, "_id DESC " + limit);
			if (mediaCursor != null && mediaCursor.getCount() > 0) {
				if (mediaCursor.moveToFirst()) {
					return mediaCursor.getString(mediaCursor.getColumnIndex(Media.DATA));
				}
			}
		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5,
					"Native Media Operation : get bucket details cursor for video: ", e);
		} finally {
			if (mediaCursor != null && !mediaCursor.isClosed()) {
				mediaCursor.close();
			}
		}

		return null;
	}


	/**
	 * Gets the first created file path from available image and video file list for given bucket.
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return The first media path from available image and video file list for given bucket id.
	 */
	@SuppressLint("NewApi")
	private static String getFirstMediaPathLegacy(Context context, String bucketId) {
		String[] projection = {Media.DATA};
		final String selection = ImageColumns.BUCKET_ID + " = ?";
		final String[] selectionArgs = {bucketId};
		final int maxLimit = 1;
		final String limit = "LIMIT " + maxLimit;

		String imagePath = null;
		Cursor mediaCursor = null;

		// The video store is queried first and its newest row by _id wins. The image store is
		// consulted only when no video exists in the bucket.
		try {

			// get first video path
			mediaCursor = context.getContentResolver()
					.query(Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "_id DESC " + limit);
			if (mediaCursor != null) {
				if (mediaCursor.moveToFirst()) {
					imagePath = mediaCursor.getString(mediaCursor.getColumnIndex(Media.DATA));
					return imagePath;
				}
			}


			if (mediaCursor != null) {
				mediaCursor.close();
			}

			// if imagePath is still null, the try getting first image path
			mediaCursor = context.getContentResolver()
					.query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "_id DESC " + limit);
			if (mediaCursor != null) {
				if (mediaCursor.moveToFirst()) {
					imagePath = mediaCursor.getString(mediaCursor.getColumnIndex(Media.DATA));
					return imagePath;
				}

			}

		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5,
					"Native Media Operation :get bucket details cursor for video: ", e);
		} finally {
			if (mediaCursor != null && !mediaCursor.isClosed()) {
				mediaCursor.close();
			}
		}

		return imagePath;
	}


	/**
	 * Gets the first created file path from available file list for given bucket.
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return The first media path from available file list for given bucket id.
	 */
	static String getFirstMediaPathForBucket(Context context, String bucketId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return getFirstMediaPath(context, bucketId);
		}
		return getFirstMediaPathLegacy(context, bucketId);
	}


	/**
	 * Gets the count of item in the bucket
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return the count of item in bucket for given bucket id. Error if value will be -1
	 */
	static int getItemCountInBucket(Context context, String bucketId) {
		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"Native Media Operation : get no of items in bucket  : " + bucketId);
		// A blank id gives -1 rather than 0, so callers can tell "bad id" apart from "empty
		// bucket".
		if (!VaultUtils.isBlank(bucketId)) {
			final int imageCount = getImageCountInBucket(context, bucketId);
			final int videoCount = getVideoCountInBucket(context, bucketId);
			// Each part counts 0 on a null cursor or a failed query, e.g. 4 images and 2 videos
			// give 6. A query failure therefore looks like an empty part, not an error.
			return imageCount + videoCount;
		}
		return -1;
	}


	/**
	 * Gets the count of images in bucket.
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return image count in given bucket id  Error if value will be -1
	 */
	private static int getImageCountInBucket(Context context, String bucketId) {
		int imageCount = 0;

		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"Native Media Operation : get no of images in bucket : " + bucketId);

		if (!VaultUtils.isBlank(bucketId)) {
			String[] imageProjection = new String[]{Media._ID};
			final String selection = ImageColumns.BUCKET_ID + " = ?";
			final String[] selectionArgs = {bucketId};

			Cursor imageCursor = null;
			try {
				imageCursor = context.getContentResolver()
						.query(Media.EXTERNAL_CONTENT_URI, imageProjection, selection, selectionArgs, null);
				if (null == imageCursor) {
					// A null cursor counts as 0 images, not as the -1 used for a blank id.
					return 0;
				}
				imageCount = imageCursor.getCount();
				LogHelper.log("CAT_GALLERY_VAULT", 1,
						"Native Media Operation : Image count for " + bucketId + " = " + imageCount);
			} catch (Exception e) {
				LogHelper.logException("CAT_GALLERY_VAULT", 5,
						"Native Media Operation : get no of images in bucket ", e);
			} finally {
				if (imageCursor != null && !imageCursor.isClosed()) {
					imageCursor.close();
				}
			}
			// After a caught exception the count stays at its initial 0.
			return imageCount;
		}

		return -1;
	}


	/**
	 * Gets the count of videos in bucket.
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return video count in given bucket id  Error if value will be -1
	 */
	private static int getVideoCountInBucket(Context context, String bucketId) {
		int videoCount = 0;

		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"Native Media Operation : get no of videos in bucket : " + bucketId);

		if (!VaultUtils.isBlank(bucketId)) {
			final String[] videoProjection = new String[]{Media._ID};
			final String selection = ImageColumns.BUCKET_ID + " = ?";
			final String[] selectionArgs = {bucketId};

			Cursor videoCursor = null;
			try {
				videoCursor = context.getContentResolver()
						.query(Video.Media.EXTERNAL_CONTENT_URI, videoProjection, selection, selectionArgs, null);
				if (null == videoCursor) {
					return 0;
				}
				videoCount = videoCursor.getCount();
				LogHelper.log("CAT_GALLERY_VAULT", 1,
						"Native Media Operation : Video count for " + bucketId + " = " + videoCount);
			} catch (Exception e) {
				LogHelper.logException("CAT_GALLERY_VAULT", 5,
						"Native Media Operation : get no of videos in bucket ", e);
			} finally {
				if (videoCursor != null && !videoCursor.isClosed()) {
					videoCursor.close();
				}
			}
			return videoCount;
		}

		return -1;
	}


	/**
	 * Gets the medias cursor in a given bucket id.
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return The medias cursor in given bucket id.
	 */
	static Cursor getMediaCursorForBucket(Context context, String bucketId) {
		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"Native Media Operation : get media cursor for : " + "bucketId: " + bucketId);

		Cursor mediaCursor = null;

		// A blank id returns null without querying. Callers must handle a null cursor.
		if (VaultUtils.isBlank(bucketId)) {
			return mediaCursor;
		}

		// for available android version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mediaCursor = getBucketMediaCursor(context, bucketId);
		} else {
			mediaCursor = getMergedMediaCursor(context, bucketId);
		}

		return mediaCursor;
	}


	/**
	 * Gets media file  cursor using merged Cursor of Image and Video bucket cursors.
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return The merged image and video media cursor for given bucket id.
	 */
	private static Cursor getMergedMediaCursor(Context context, String bucketId) {
		// get image cursor for given bucket id
		final Cursor imageCursor = getImageCursorForBucket(context, bucketId);

		// get video cursor for given bucket id
		final Cursor videoCursor = getVideoCursorForBucket(context, bucketId);

		//get merge cursor
		final Cursor[] cursors = new Cursor[]{imageCursor, videoCursor};
		// The merged cursor lists every image row before any video row. Each part is sorted by
		// date taken on its own, so the whole is not ordered by date.
		final MergeCursor mergeCursor = new MergeCursor(cursors);

		return mergeCursor;
	}


	/**
	 * Gets the media file cursor for given bucket. (for Android version >= 11)
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return The media file cursor for given bucket id.
	 */
	@SuppressLint("NewApi")
	private static Cursor getBucketMediaCursor(Context context, String bucketId) {
		final Uri storageUri = MediaStore.Files.getContentUri("external");

		final String MEDIA_TYPES = "3,1"; // Video = 3, Image = 1
		final String selection = "media_type IN(" + MEDIA_TYPES + ")" + " AND " + ImageColumns.BUCKET_ID + " = ?";
		final String[] selectionArgs = {bucketId};
		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"Native Media Operation : getMedia : selection: " + selection);
		Cursor mediaCursor = null;
		try {
			// The bucket id is bound as a selection argument, not concatenated into the SQL. A
			// null projection returns every column, newest date taken first.
			mediaCursor = context.getContentResolver()
					.query(storageUri, null, selection, selectionArgs, Media.DATE_TAKEN + " DESC");
		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5, "Native Media Operation : getMedia ", e);
		}
		return mediaCursor;
	}


	/**
	 * Gets the sorted image cursor for given bucketId, sorted by date taken
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return image cursor for given bucket
	 */
	private static Cursor getImageCursorForBucket(Context context, String bucketId) {
		Cursor cursor = null;
		if (VaultUtils.isBlank(bucketId)) {
			return cursor;
		}
		final String selection = ImageColumns.BUCKET_ID + " = ?";
		final String[] selectionArgs = {bucketId};

		try {
			cursor = context.getContentResolver()
					.query(Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, Media.DATE_TAKEN + " DESC");
		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5,
					"Native Media Operation : get cursor for image : ", e);
		}

		return cursor;
	}


	/**
	 * Gets the sorted video cursor for given bucketId, sorted by date taken
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return video cursor for given bucket
	 */
	private static Cursor getVideoCursorForBucket(Context context, String bucketId) {
		Cursor cursor = null;

		if (VaultUtils.isBlank(bucketId)) {
			return cursor;
		}

		final String selection = ImageColumns.BUCKET_ID + " = ?";
		final String[] selectionArgs = {bucketId};

		try {
			cursor = context.getContentResolver()
					.query(Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, Media.DATE_TAKEN + " DESC");
		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5,
					"Native Media Operation : get cursor for video: ", e);
		}

		return cursor;
	}


	/**
	 * Delete image and returns whether delete is success or failed for given media id.
	 *
	 * @param context The context.
	 * @param id      The media id.
	 * @return true if image delete is success, else false.
	 */
	static boolean deleteImage(Context context, long id) {
		LogHelper.log("CAT_GALLERY_VAULT", 1, "Native Media Operation : delete image : id: " + id);
		final String selection = Media._ID + " = ?";
		final String[] selectionArgs = {String.valueOf(id)};

		// This call has no catch, so any exception from the resolver reaches the caller.
		final int rowsDeleted = context.getContentResolver()
				.delete(Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);

		// An id with no matching row deletes nothing and reports false.
		return rowsDeleted > 0;
	}


	/**
	 * Delete video and returns whether delete is success or failed for given media id.
	 *
	 * @param context The context.
	 * @param id      The media id.
	 * @return true if video delete is success, else false.
	 */
	static boolean deleteVideo(Context context, long id) {
		LogHelper.log("CAT_GALLERY_VAULT", 1, "Native Media Operation : delete video : id: " + id);
		final String selection = Media._ID + " = ?";
		final String[] selectionArgs = {String.valueOf(id)};

		// Exceptions from the resolver are not caught here and reach the caller.
		final int rowsDeleted = context.getContentResolver()
				.delete(Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);

		return rowsDeleted > 0;
	}


	/**
	 * Gets the medias thumbnail for give type and given media id.
	 *
	 * @param context   The context.
	 * @param type      The media type i.e image or video.
	 * @param id        The media id.
	 * @param rotation  The rotation.
	 * @return The medias thumbnail for give type of media and given media id. If null returns null
	 */
	static Drawable getMediaThumbnail(Context context, int type, long id, int rotation) {
		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"Native Media Operation : get thumbnail : type: " + type + " media id: " + id);
		Bitmap bitmap = null;
		BitmapDrawable drawable = null;

		// Get the thumb for image or video based on media type (1 = image)
		if (1 == type) {
			// Only type 1 reads the image thumbnail store. Every other value, not just a video
			// type, reads the video store.
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
		} else {
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
					MediaStore.Video.Thumbnails.MINI_KIND, null);
		}

		// Set the bitmap drawable
		if (null != bitmap) {
			// The thumbnail is rotated by the given degrees before wrapping. A null bitmap leaves
			// the returned drawable null.
			final Bitmap rotatedBitmap = com.bratavio.lib.feedback.UiUtils.rotateBitmap(bitmap, rotation);
			drawable = new BitmapDrawable(context.getResources(), rotatedBitmap);
		} else {
			LogHelper.log("CAT_GALLERY_VAULT", 5, "Native Media Operation :"
					+ "get thumbnail : Error loading image");
		}

		return drawable;
	}


	/**
	 * Gets the bucket's latest thumbnail from given available bucket id.
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return the latest thumbnail for the given bucket.
	 */
	static Drawable getLatestBucketThumbnail(Context context, String bucketId) {

		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"Native Media Operation : get latest thumbnail for given bucket : " + "bucketId: " + bucketId);
		Bitmap bitmap = null;
		BitmapDrawable drawable = null;
		final int MINI_KIND = 1; // for small resolution
		long latestImageTimestamp, latestVideoTimestamp, mediaId = -1;
		int orientation = 0;

		// get latest image timestamp
		latestImageTimestamp = getLatestImageTimestamp(context, bucketId);

		// get latest video timestamp
		latestVideoTimestamp = getLatestVideoTimestamp(context, bucketId);


		// if there is latest image
		if (latestImageTimestamp >= latestVideoTimestamp) {
			// This branch also runs on a tie and when both lookups return -1, as for an empty
			// bucket or a blank id. In that case the image lookup finds no row, no bitmap is
			// loaded and the method returns null.
			LogHelper.log("CAT_GALLERY_VAULT", 3, "Native Media Operation : There is latest Image");

			long[] imageIdAndOrientation = getLatestImageIdAndOrientation(context, bucketId);
			if (null != imageIdAndOrientation && imageIdAndOrientation.length > 1) {
				mediaId = imageIdAndOrientation[0];
				// The orientation is stored as a long only to share the array with the id, so
				// narrowing it back to int loses nothing for degree values.
				orientation = (int) imageIdAndOrientation[1];

				LogHelper.log("CAT_GALLERY_VAULT", 1,
						"Native Media Operation : " + "latest thumbnail for given bucket : Image mediaId: " + mediaId);
				// Ids of 0 or below are never passed to the thumbnail store. -1 is the "not found"
				// value of the lookups.
				if (mediaId > 0) {
					// Get thumb for image
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
							mediaId, MINI_KIND, null);
				}
			}

		} else { // if there is latest video
			LogHelper.log("CAT_GALLERY_VAULT", 3, "Native Media Operation : There is latest Video");

			mediaId = getLatestVideoId(context, bucketId);

			LogHelper.log("CAT_GALLERY_VAULT", 1,
					"Native Media Operation : " + "latest thumbnail for given bucket : Video mediaId: " + mediaId);

			// getLatestVideoId returns -1 on a blank id, an empty bucket or an error, so no
			// thumbnail is requested in those cases.
			if (mediaId > 0) {
				// get thumb for video
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
						mediaId, MINI_KIND, null);
			}
		}


		// The latest image's orientation is applied here. For videos it stays 0.
		if (null != bitmap) {
			// Set the bitmap drawable
			bitmap = com.bratavio.lib.feedback.UiUtils.rotateBitmap(bitmap, orientation);
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		} else {
			LogHelper.log("CAT_GALLERY_VAULT", 5, "Native Media Operation : "
					+ "latest thumbnail for given bucket : null thumbnail");
		}

		return drawable;
	}


	/**
	 * Gets latest image timestamp for the given bucket id.
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return The latest image timestamp for the given bucket id. Upon any error returns -1.
	 */
	private static long getLatestImageTimestamp(Context context, String bucketId) {
		long latestTimestamp = -1;

		if (VaultUtils.isBlank(bucketId)) {
			return latestTimestamp;
		}

		LogHelper.log("CAT_GALLERY_VAULT", 1, "Native Media Operation : "
				+ "get latest image timestamp for given bucket : " + "bucketId: " + bucketId);

		final String selection = ImageColumns.BUCKET_ID + " = ?";
		final String[] selectionArgs = {bucketId};
		final String[] projection = {Media.DATE_TAKEN};

		Cursor latestCursor = null;

		try {
			latestCursor = context.getContentResolver()
					.query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Media.DATE_TAKEN + " DESC");


			if (latestCursor != null && latestCursor.moveToFirst()) {
				// Rows come sorted by date taken, newest first, so the first row holds the
				// bucket's latest timestamp.
				latestTimestamp = latestCursor.getLong(latestCursor.getColumnIndex(Media.DATE_TAKEN));
				LogHelper.log("CAT_GALLERY_VAULT", 1,
						"Native Media Operation : latestTimestamp: " + latestTimestamp);
			}

		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5,
					"Native Media Operation : get latest image timestamp for given bucket: ", e);
			// Reset so a partial read never leaks out. Callers compare the image and video
			// results, and -1 always loses to any real timestamp.
			latestTimestamp = -1;
		} finally {
			if (latestCursor != null && !latestCursor.isClosed()) {
				latestCursor.close();
			}
		}

		return latestTimestamp;

	}


	/**
	 * Gets the latest video timestamp for the given bucket id
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return The latest video timestamp for thr given bucket id. Upon any error returns -1.
	 */
	private static long getLatestVideoTimestamp(Context context, String bucketId) {
		long latestTimestamp = -1;

		if (VaultUtils.isBlank(bucketId)) {
			return latestTimestamp;
		}

		LogHelper.log("CAT_GALLERY_VAULT", 1, "Native Media Operation : "
				+ "get latest Video timestamp for given bucket. : " + "bucketId: " + bucketId);

		final String selection = ImageColumns.BUCKET_ID + " = ?";
		final String[] selectionArgs = {bucketId};

		final String[] projection = {Media.DATE_TAKEN};

		Cursor latestCursor = null;

		try {
			latestCursor = context.getContentResolver()
					.query(Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Media.DATE_TAKEN + " DESC");


			if (latestCursor != null && latestCursor.moveToFirst()) {
				latestTimestamp = latestCursor.getLong(latestCursor.getColumnIndex(Media.DATE_TAKEN));
				LogHelper.log("CAT_GALLERY_VAULT", 1,
						"Native Media Operation : latest timestamp: " + latestTimestamp);
			}

		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5,
					"Native Media Operation : get latest Video timestamp for given bucket: ", e);
			latestTimestamp = -1;
		} finally {
			if (latestCursor != null && !latestCursor.isClosed()) {
				latestCursor.close();
			}
		}

		return latestTimestamp;

	}


	/**
	 * Gets the latest image id and its orientation for the given bucket id.
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return The latest image id an its orientation for the given bucket id.
	 */
	private static long[] getLatestImageIdAndOrientation(Context context, String bucketId) {
		long[] latestMediaIdAndOrientation = null;

		if (VaultUtils.isBlank(bucketId)) {
			// Null here and when the bucket has no images, so callers must check both null and
			// length before indexing.
			return null;
		}

		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"Native Media Operation : get latest image ID for bucketId: " + bucketId);

		final String selection = ImageColumns.BUCKET_ID + " = ?";
		final String[] selectionArgs = {bucketId};


		final String[] projection = {Media._ID, Media.ORIENTATION};
		Cursor latestCursor = null;

		try {
			latestCursor = context.getContentResolver()
					.query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Media.DATE_TAKEN + " DESC");


			if (latestCursor != null && latestCursor.moveToFirst()) {

				final long id = latestCursor.getLong(latestCursor.getColumnIndex(Media._ID));
				long orientation = 0;

				try {
					// The inner catch keeps a missing or unreadable orientation from discarding
					// the id already read. The pair is still returned with orientation 0.
					orientation = latestCursor.getInt(latestCursor.getColumnIndex(Media.ORIENTATION));
				} catch (Exception e) {
					// orientation stays 0 if the column can't be read
				}

				LogHelper.log("CAT_GALLERY_VAULT", 1,
						"Native Media Operation : " + "latest image ID : " + id + " orientation: " + orientation);

				latestMediaIdAndOrientation = new long[]{id, orientation};
			}
		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5,
					"Native Media Operation : get latest image ID for given bucket : ", e);
		} finally {
			if (latestCursor != null && !latestCursor.isClosed()) {
				latestCursor.close();
			}
		}

		return latestMediaIdAndOrientation;

	}


	/**
	 * Gets the latest video id for the given bucket id.
	 *
	 * @param context  The context.
	 * @param bucketId The bucket id.
	 * @return The latest video id for the given bucket id.
	 */
	private static long getLatestVideoId(Context context, String bucketId) {
		long latestMediaId = -1;

		// -1 means a blank id, no video in the bucket, or a failed query.
		if (VaultUtils.isBlank(bucketId)) {
			return latestMediaId;
		}

		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"Native Media Operation : get latest video ID for bucketId : " + bucketId);

		final String selection = ImageColumns.BUCKET_ID + " = ?";
		final String[] selectionArgs = {bucketId};
		final String[] projection = {Media._ID};
		Cursor latestCursor = null;


		try {
			latestCursor = context.getContentResolver()
					.query(Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Media.DATE_TAKEN + " DESC");

			if (latestCursor != null) {
				if (latestCursor.moveToFirst()) {
					latestMediaId = latestCursor.getLong(latestCursor.getColumnIndex(Media._ID));
					LogHelper.log("CAT_GALLERY_VAULT", 1,
							"Native Media Operation: latest video ID : " + latestMediaId);
				} else {
					// Closing here is harmless: the finally block checks isClosed before closing
					// again.
					latestCursor.close();
				}
			}
		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5,
					"Native Media Operation: get latest id of video for given bucket :", e);
			latestMediaId = -1;
		} finally {
			if (latestCursor != null && !latestCursor.isClosed()) {
				latestCursor.close();
			}
		}

		return latestMediaId;
	}


	/**
	 * Returns the media info given Uri
	 *
	 * @param context The context
	 * @param uri     The uri for info
	 * @return The info of the media. Upon any error returns null.
	 */
	static MediaInfo getMediaInfo(Context context, Uri uri) {

		// A null uri returns null before any query is made.
		if (null == uri) {
			return null;
		}

		MediaInfo mediaInfo = null;

		Cursor mediaDetailCursor = null;

		try {

			// Only uris whose authority matches isGooglePhotosUri are rewritten. All other uris
			// are queried as given.
			if (isGooglePhotosUri(uri)) {
				// extract the wrapped content uri from the Google Photos uri path
				String stringUri = uri.getPath();
				stringUri = stringUri.substring(stringUri.indexOf("content"), stringUri.lastIndexOf("/ACTUAL"));
				uri = Uri.parse(stringUri);
			}

			LogHelper.log("CAT_GALLERY_VAULT", 3,
					"Native Media Operation : get media details from system database from URI : ");

			mediaDetailCursor = context.getContentResolver().query(uri, null, null, null, null);
			if (null == mediaDetailCursor) {
				LogHelper.log("CAT_GALLERY_VAULT", 5,
						"Native Media Operation : media details cursor is null");
				return null;
			}

			// Only the first row is read. A uri matching no row yields null.
			if (mediaDetailCursor.moveToNext()) {

				LogHelper.log("CAT_GALLERY_VAULT", 3,
						"Native Media Operation : media details cursor moved");

				// get media type: 1 = image, 2 = video
				int type = 1; // default is image type

				// If the cursor has no MIME type column, getColumnIndex gives -1 and getString
				// throws. The outer catch then makes the whole result null.
				final String mimeType = mediaDetailCursor.getString(mediaDetailCursor.getColumnIndex(Media.MIME_TYPE));

				if (mimeType != null) {
					// The check is a substring match, not a prefix match. Audio/mpeg is also given
					// type 2, and any other or null MIME type keeps type 1.
					if (mimeType.contains("video/")) {
						type = 2;
					} else if (mimeType.contains("audio/mpeg")) {
						// for audio type use media type as video
						type = 2;
					}
				}

				// The id, size, data, display name, date added and date modified columns are
				// required. A missing one throws and the method returns null.
				final long id = mediaDetailCursor.getLong(mediaDetailCursor.getColumnIndex(Media._ID));
				final long size = mediaDetailCursor.getLong(mediaDetailCursor.getColumnIndex(Media.SIZE));
				final String filePath = mediaDetailCursor.getString(mediaDetailCursor.getColumnIndex(Media.DATA));
				final String filename = mediaDetailCursor
						.getString(mediaDetailCursor.getColumnIndex(Media.DISPLAY_NAME));
				String bucketId = null;
				String bucketDisplayName = null;

				// If column is available use it
				int bucketIdColumnIndex = mediaDetailCursor.getColumnIndex(ImageColumns.BUCKET_ID);
				int bucketDisplayName_columnIndex = mediaDetailCursor
						.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);

				// Both bucket columns must be present. Otherwise both values stay null, so the
				// caller never gets a bucket id without its name.
				if ((-1 != bucketIdColumnIndex) && (-1 != bucketDisplayName_columnIndex)) {
					bucketId = mediaDetailCursor.getString(bucketIdColumnIndex);
					bucketDisplayName = mediaDetailCursor.getString(bucketDisplayName_columnIndex);
				}

				int orientation = 0;

				// orientation stays 0 if the column can't be read
				try {
					orientation = mediaDetailCursor
							.getInt(mediaDetailCursor.getColumnIndex(Media.ORIENTATION));
				} catch (Exception e) {
				}

				final long createdTimestamp_date_added = mediaDetailCursor
						.getLong(mediaDetailCursor.getColumnIndex(Media.DATE_ADDED));
				// If the date-taken column is absent, the created timestamp falls back to the
				// date-added value.
				long createdTimestamp_date_taken = createdTimestamp_date_added;
				int colum_date_taken = mediaDetailCursor.getColumnIndex(Media.DATE_TAKEN);
				if (-1 != colum_date_taken) {
					createdTimestamp_date_taken = mediaDetailCursor.getLong(colum_date_taken);
				}
				long lastModifiedTimestamp = mediaDetailCursor
						.getLong(mediaDetailCursor.getColumnIndex(MediaColumns.DATE_MODIFIED));

				double latitude = (double) 0;
				double longitude = (double) 0;

				// If column is available use it
				int latitude_columnIndex = mediaDetailCursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE);
				int longitude_columnIndex = mediaDetailCursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE);


				// Coordinates are read only when both columns exist. Otherwise both stay 0.
				if ((-1 != latitude_columnIndex) && (-1 != longitude_columnIndex)) {

					latitude = mediaDetailCursor.getDouble(latitude_columnIndex);
					longitude = mediaDetailCursor.getDouble(longitude_columnIndex);
				}


				// created media info
				mediaInfo = new MediaInfo(
						type,
						orientation,
						id,
						createdTimestamp_date_taken,
						size,
						filePath,
						filename,
						mimeType,
						bucketId,
						bucketDisplayName,
						latitude,
						longitude,
						createdTimestamp_date_added,
						lastModifiedTimestamp
				);

				LogHelper.log("CAT_GALLERY_VAULT", 1,
						"Native Media Operation : get media details : mediaInfo: " + mediaInfo);
			}
		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5, "get media details", e);
			mediaInfo = null;
		} finally {
			if (mediaDetailCursor != null) {
				// Close is wrapped so that a failure while closing is logged and cannot replace
				// the value already chosen for return.
				try {
					mediaDetailCursor.close();
				} catch (Exception e) {
					LogHelper.logException("CAT_GALLERY_VAULT", 5, "mediaDetailCursor.close()", e);
				}
			}
		}

		return mediaInfo;
	}


	private static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
	}

}
