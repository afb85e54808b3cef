/*
 * Builds the pages of a ViewPager from the host fragment's lockedMedia list, which also drives the
 * page count and the page positions. Each page first shows a cached drawable, the thumbnail or a
 * placeholder. Media of other types then start an ImageLoaderTask, while type 2 media show a play
 * button that runs a PlayVideoTask2 when clicked. Each page's root view is tagged with its
 * LockMediaInfo, so getItemPosition can find the page again after the list changes.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.Layouts;
import com.bratavio.platform.galleryvault.ViewIds;
import com.bratavio.platform.galleryvault.ui.views.TouchImageView;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.io.File;

public class FullScreenImageAdapter extends PagerAdapter implements View.OnClickListener {

	private Activity activity;
	final FullScreenGalleryFragment host;

	public FullScreenImageAdapter(FullScreenGalleryFragment host, Activity activity) {
		this.host = host;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The page count reads host.lockedMedia directly, so the pager only sees changes to that
		// list when the adapter is notified.
		return host.lockedMedia.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// The page key is the root view itself, which instantiateItem returns; the cast expects
		// that root to be a RelativeLayout.
		return (view == (RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup viewGroup, int position) {

		LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : instantiateItem() : position: " + position);
        TouchImageView imgDisplay;
        ImageView imgplay;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(Layouts.frg_gv_full_screen_image_view, viewGroup, false);
		imgDisplay = (TouchImageView) viewLayout.findViewById(ViewIds.ivVaultImage);
		imgplay = (ImageView) viewLayout.findViewById(ViewIds.ivPlay);

		LockMediaInfo info = host.lockedMedia.get(position);

        // Use the cached image if present; otherwise fall back to the thumbnail.
        Drawable cachedImg = host.getCachedDrawable(String.valueOf(info.getLockedMediaId()));
        // The cache is keyed by the media id as a string, the same string later set as the image
        // view's tag.
        if (cachedImg == null) {

            // Existence is checked on the media file, but the thumbnail is read from the thumb
            // path. A missing media file shows the missing-image icon, and a missing thumbnail
            // shows the grey default icon.
            if (new File(info.getLockedMediaPath()).exists()) {
                Drawable thum = GalleryVaultController.getThumbnail(info.getLockedMediaThumbPath(), info.getLockedMediaOrientation());
                if (thum != null) {
                    imgDisplay.setImageBitmap(((BitmapDrawable) thum).getBitmap());
                } else {
                    imgDisplay.setImageDrawable(ResourceUtils.getDrawableCompat(Drawables.ic_default_image_grey));
                }
            } else {
                imgDisplay.setImageDrawable(ResourceUtils.getDrawableCompat(Drawables.ic_missingimage));
            }
        } else {
            imgDisplay.setImageBitmap(((BitmapDrawable) cachedImg).getBitmap());
        }

        // Media of type 2 shows the play button
        if (info.getLockedMediaType() == 2) {
            imgplay.setVisibility(View.VISIBLE);

            imgplay.setTag(info);
            imgplay.setOnClickListener(this);

            imgDisplay.setTag(String.valueOf(info.getLockedMediaId()));

        } else {

            imgplay.setVisibility(View.GONE);

            new ImageLoaderTask(host, imgDisplay).execute(info);
            imgDisplay.setTag(String.valueOf(info.getLockedMediaId()));

        }


        // Add the view
        ((ViewPager) viewGroup).addView(viewLayout);

		// This tag is what getItemPosition reads back; the play button's tag holds the same info
		// for onClick.
		viewLayout.setTag(info);
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup viewGroup, int position, Object object) {
		((ViewPager) viewGroup).removeView((RelativeLayout) object);
	}

	@Override
	public void onClick(View view) {

		// On API 23 and above, a click without both storage permissions only clears the permission
		// state and plays nothing.
		if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
			if (!PermissionUtil.hasAllPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					"L_WRITE_SD_CARD")) {

				PermissionUtil.clearPermissionState();
				return;
			}
		}

		if (view.getId() == ViewIds.ivPlay) {

			LockMediaInfo info = (LockMediaInfo) view.getTag();
			LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : FullScreenImageAdapter : Clicked: " + info);

			final PlayVideoTask2 pvt = new PlayVideoTask2(host, info);
            // The thread pool executor lets the video task run alongside the ImageLoaderTasks
            // started with execute, instead of waiting behind them on the default serial executor.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                pvt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                pvt.execute();
            }
		}

	}

	@Override
	public int getItemPosition(Object object) {
		int ret;

		if (!(object instanceof View)) {
			throw new IllegalStateException("Object is not a View");
		}

		LockMediaInfo info = (LockMediaInfo) ((View) object).getTag();

		// An empty list keeps every page. Otherwise indexOf finds the page's info: with [a, b, c]
		// and b removed, c's page reports 1 and b's page reports POSITION_NONE, so the pager
		// removes it.
		if (host.lockedMedia.isEmpty()) {
			ret = POSITION_UNCHANGED;
		} else {
			ret = host.lockedMedia.indexOf(info);
			if (ret == -1) {
				ret = POSITION_NONE;
			}
		}
		return ret;
	}
}
