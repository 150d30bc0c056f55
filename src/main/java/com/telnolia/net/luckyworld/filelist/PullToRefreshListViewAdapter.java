/*
 * Fills a list of files with rows that show the name, size, date, a coloured download bar and a
 * video thumbnail. getView binds each row through a ViewHolder kept as the view's tag, paints the
 * bar from the DownloadManager status, and queues a thumbnail load as a Handler message carrying
 * the row position. The handler tries the media store thumbnail first, then a jpeg cached in the
 * .Thumbnail folder, and last builds a bitmap from the video and saves it there. Two per-position
 * arrays hold each row's ImageView and resolved thumbnail path, so init must size them to the item
 * list before rows are drawn.
 */
package com.telnolia.net.luckyworld.filelist;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telnolia.application.lib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import util.Env;

public class PullToRefreshListViewAdapter extends BaseAdapter{
	
	/**
	 * The list is stored by reference, so removeItem changes the caller's list and outside changes
	 * show here.
	 */
	private LinkedList<FileInfo> mItems;
	private Activity mActivity;
	private String mLuckyworldThumbnailFolderPath;
	/**
	 * Indexed by position; holds the last ImageView bound for that row, which the handler draws
	 * into later.
	 */
	private ImageView[] mImageViewList;
	/**
	 * Indexed by position; a null entry means no thumbnail path is known yet, which sends the
	 * handler to the cached jpeg lookup.
	 */
	private String[] mVideoThumbnailPath;
	
	public PullToRefreshListViewAdapter(Activity activity, String luckyworldThumbnailFolderPath, LinkedList<FileInfo> items)
	{
		this.mActivity = activity;
		this.mLuckyworldThumbnailFolderPath = luckyworldThumbnailFolderPath;
		this.mItems = items;
	}
	
	/**
	 * Sizes both per-position arrays to the current item count, dropping every stored view and
	 * path; with zero items they become null, and a null list leaves them as they were.
	 */
	public void init()
	{
		if ( this.mItems != null )
		{
			final int iItemCount = this.mItems.size();
			if ( iItemCount > 0 )
			{
				this.mImageViewList = new ImageView[iItemCount];
				this.mVideoThumbnailPath = new String[iItemCount];
			}
			else
			{
				this.mImageViewList = null;
				this.mVideoThumbnailPath = null;
			}
		}
	}
	
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void removeItem(int position) {
    	Env.log("position:"+position);
    	Env.log("mItems:");
    	Env.log(mItems.toArray());
        // Removes list index position minus one, so position 1 removes the first item; init then
        // rebuilds the arrays at the new size.
        mItems.remove(position-1);
        this.init();
        this.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        LayoutInflater inflater= this.mActivity.getLayoutInflater();
        // Only filled when a new row is inflated; a recycled row keeps the holder already stored
        // in its tag.
        final ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
        	rowView = inflater.inflate(R.layout.filelist_item, parent, false);
        	
        	viewHolder.llfileListView_FileInfoDownPercent = rowView.findViewById(R.id.llfileListView_FileInfoDownPercent);
        	viewHolder.tvfileListView_FileInfoName		= rowView.findViewById(R.id.tvfileListView_FileInfoName);
        	viewHolder.tvfileListView_FileInfoSize = rowView.findViewById(R.id.tvfileListView_FileInfoSize);
        	viewHolder.tvfileListView_FileInfoDate		= rowView.findViewById(R.id.tvfileListView_FileInfoDate);
        	viewHolder.ivfileListView_Thumbnails		= rowView.findViewById(R.id.ivfileListView_Thumbnails);
        	rowView.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        final FileInfo aFileInfo = (FileInfo) this.getItem(position);
        aFileInfo.setIdx(position);
        final int thumbnailLoadPosition	= position;
        // When FileInfo calls halfPercent, the cached jpeg and stored path for this row are
        // dropped and the thumbnail is loaded again, so a fresher frame replaces the old one.
        aFileInfo.autoRefreshProcess(this.mActivity, new FileInfo.OnNotify() {
			@Override
			public void halfPercent() {
				FileInfo record	= (FileInfo) getItem(thumbnailLoadPosition);
				deleteBitmapPath(PullToRefreshListViewAdapter.this.mLuckyworldThumbnailFolderPath, record.getName());
				mVideoThumbnailPath[thumbnailLoadPosition] = null;
				thumbnailLoad(holder, thumbnailLoadPosition);
			}
        	
        });
        // Colours and sizes the bar from the file's download status before the text fields are
        // set.
        this.applyDownloadStatus(holder.llfileListView_FileInfoDownPercent, aFileInfo);
        holder.tvfileListView_FileInfoName.setText(aFileInfo.getName());
        holder.tvfileListView_FileInfoSize.setText(aFileInfo.getTextSize());
        holder.tvfileListView_FileInfoDate.setText(aFileInfo.getTextDate());
        thumbnailLoad(holder, position);
        return rowView;
    }
    
    private void thumbnailLoad(ViewHolder holder, int position)
    {
    	// load thumbnail asynchronously:
		// media store thumbnail, else cached jpeg in .Thumbnail, else create one and save it as jpeg
        this.mImageViewList[position] = holder.ivfileListView_Thumbnails;
        // Storing the view first lets the handler find it by position, since the message carries
        // only the position in arg1.
        final Message msg = new Message();
        msg.arg1 = position;
        this.hThumbnailLoader.sendMessage(msg);
    }
    
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the adapter, after getView has returned.
     */
    private Handler hThumbnailLoader = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	try{
        		final int pos 		= msg.arg1;
        		final FileInfo record = (FileInfo) getItem(pos);
        		final String retThumbnail = ImageViewSetThumbnail(record.getPath());
        		Log.d("TTTT", ("retThumbnail:"+retThumbnail));
        		// A media store path counts only while the shared flag is 0; a path applied here
        		// ends the load.
        		if ( retThumbnail != null && retImageViewSetThumbnail == 0 )
        		{
        			mVideoThumbnailPath[pos] = retThumbnail;
        			final boolean ret = applyThumbnail(mImageViewList[pos], mVideoThumbnailPath[pos]); 
            		if ( ret )
            		{
            			return;
            		}
        		}
        		else
        		{
        			Log.d("TTTT", ("Step5 load jpg : "+mVideoThumbnailPath[pos]));
        			// A path kept from an earlier load is reused; only a null entry triggers the
        			// disk lookup of name.jpg in the .Thumbnail folder.
        			if ( mVideoThumbnailPath[pos] == null )
        			{
        				String savePath = loadBitmapPath(mLuckyworldThumbnailFolderPath, record.getName());
        				Log.d("TTTT", ("Step5 loaded ThumbnailPath:"+savePath));
        				if ( savePath != null )
        				{
        					mVideoThumbnailPath[pos] = savePath;
        				}
        			}
        			final boolean ret = applyThumbnail(mImageViewList[pos], mVideoThumbnailPath[pos]); 
            		if ( ret )
            		{
            			return;
            		}
        		}
    	        // Reached only when nothing was shown; -1 or -2 means the media store has no
    	        // thumbnail, so one is built from the video itself, MINI_KIND first and MICRO_KIND
    	        // if that gives null.
    	        if ( retImageViewSetThumbnail < 0 )
    	        {
    	        	Log.d("TTTT", "video thumbnail bitmap create");
    	        	Bitmap image = ThumbnailUtils.createVideoThumbnail(record.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
    				Log.d("TTTT", ("video thumbnail bitmap is null:"+(image == null)));
    				if ( image == null )
    				{
    					image = ThumbnailUtils.createVideoThumbnail(record.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
        				Log.d("TTTT", ("video thumbnail MINI_KIND bitmap is null:"+(image == null)));
    				}
    	        	if ( image != null )
    	        	{
    					// Saving lets later loads find the jpeg through loadBitmapPath without
    					// decoding the video again.
    					final boolean retSave = saveBitmapToJpeg(mLuckyworldThumbnailFolderPath, record.getName(), image);
    					Log.d("TTTT", ("video Bitmap save To jpeg : "+retSave));
    	        		mImageViewList[pos].setImageBitmap(image);
    	        	}
    	        	else
    	        	{
    					String fp = record.getPath();
    					Context cont= mActivity.getApplicationContext();
    					// Asks the media scanner to index the file, so a later query may find it
    					// in the media store.
    					cont.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(fp))));
    	        	}
    	        	Log.d("TTTT", "video thumbnail bitmap create end.");
    	        }
        	}
        	catch(Exception e)
        	{
        		Log.e("TTTT", "thumbnail load failed", e);
        	}
        };
        
    };
    
	public class ViewHolder {
		public LinearLayout llfileListView_FileInfoDownPercent;
        public TextView tvfileListView_FileInfoName;
        public TextView tvfileListView_FileInfoSize;
        public TextView tvfileListView_FileInfoDate;
        public ImageView ivfileListView_Thumbnails;
    }
	
	/**
	 * Returns true for any non-null path, even when the view is null or the file is absent; only a
	 * null path makes the caller try the next source.
	 */
	private boolean applyThumbnail(ImageView iv, String thumbnailPath)
	{
		boolean ok = false;
		if ( thumbnailPath != null )
		{
			File videoPathFile = new File(thumbnailPath);
			if ( iv != null )
			{
				iv.setImageURI(Uri.fromFile(videoPathFile));
			}
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Result code of the last ImageViewSetThumbnail call, read by the handler: 0 found, -1 no
	 * video row for the path, -2 video row but no thumbnail row.
	 */
	private int retImageViewSetThumbnail = 0;
	/**
	 * Looks up the video's _ID by its file path, then the thumbnail file path by that ID, first in
	 * the external thumbnail table and then in the internal one, and sets the shared result code
	 * on the way.
	 */
	private String ImageViewSetThumbnail(String videoPath)
	{
		String thumnailPath = null;
		// Step1. get video ID
    	Log.d("TTTT", ("Step1 - videoPath:"+videoPath));
		Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Video.Media._ID };
		String where = MediaStore.Video.Media.DATA+"=?";
		String[] whereArgs = { videoPath };
		Cursor media = mActivity.getContentResolver().query(video, projection, where, whereArgs, null);
		if (media.moveToFirst()) 
		{
			// Step2. get thumbnail path
			String videoId = media.getString(0);
			media.close();
	    	Log.d("TTTT", ("Step2 - videoId:"+videoId));
			video = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
			String[] videoInfo = { MediaStore.Video.Thumbnails.DATA };
			where = MediaStore.Video.Thumbnails.VIDEO_ID+"=?";
			whereArgs = new String[] { videoId };
			Cursor thumb = mActivity.getContentResolver().query(video, videoInfo, where, whereArgs, null);
			
			// An empty external result falls back to the internal thumbnail table; if that is
			// empty too, the code becomes -2 and null is returned.
			if (!thumb.moveToFirst())
			{
				thumb.close();
		    	Log.d("TTTT", ("Step3 - videoId:"+videoId));
		    	video = MediaStore.Video.Thumbnails.INTERNAL_CONTENT_URI;
		    	videoInfo = new String[] { MediaStore.Video.Thumbnails.DATA };
				where = MediaStore.Video.Thumbnails.VIDEO_ID+"=?";
				whereArgs = new String[] { videoId };
				try
				{
					thumb = mActivity.getContentResolver().query(video, videoInfo, where, whereArgs, null);
					if (!thumb.moveToFirst()) {
						retImageViewSetThumbnail = -2;
						thumb.close();
						return null;
					}
				}
				catch(Error e)
				{
				}
			}
			thumnailPath = thumb.getString(0);
			thumb.close();
	    	Log.d("TTTT", ("Step4 - thumnailPath:"+thumnailPath));
			retImageViewSetThumbnail = 0;
		}
		else
		{
			media.close();
			retImageViewSetThumbnail = -1;
		}
		return thumnailPath;
	}
	
	/**
	 * Writes the bitmap as name.jpg at quality 100 under luckyworldFolder/.Thumbnail, making the
	 * folder first if needed; returns false when opening or writing the file throws.
	 */
	public boolean saveBitmapToJpeg(String luckyworldFolder, String name, Bitmap bitmap) {
		boolean ok = false;
		String folderFullPath = luckyworldFolder+File.separator+".Thumbnail"+File.separator;
		String fileName = name+".jpg";
	    try {
	    	File file_path = new File(folderFullPath);
			if(!file_path.isDirectory()){ 
				file_path.mkdirs();
			}
	        FileOutputStream out = new FileOutputStream(folderFullPath+fileName);
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	        out.close();
	        ok = true;
	    } catch (FileNotFoundException e) {
	        Log.e("FileNotFoundException", e.getMessage());
	    } catch (IOException e) {
	        Log.e("IOException", e.getMessage());
	    }
  	    return ok;
	}
	
	/**
	 * Returns true when there is nothing to delete or the path is not a plain file; otherwise
	 * returns the result of the delete.
	 */
	public boolean deleteBitmapPath(String luckyworldFolder, String name) {
		String folderFullPath = luckyworldFolder+File.separator+".Thumbnail"+File.separator;
		String fileName = name+".jpg";
		File path = new File(folderFullPath+fileName);
		if ( path.exists() )
		{
			if ( path.isFile() )
			{
				return path.delete();
			}
		}
  	    return true;
	}
	
	/**
	 * Gives the absolute path of name.jpg under luckyworldFolder/.Thumbnail when it exists as a
	 * file, else null.
	 */
	public String loadBitmapPath(String luckyworldFolder, String name) {
		String folderFullPath = luckyworldFolder+File.separator+".Thumbnail"+File.separator;
		String fileName = name+".jpg";
		File path = new File(folderFullPath+fileName);
		if ( path.exists() )
		{
			if ( path.isFile() )
			{
				return path.getAbsolutePath();
			}
		}
  	    return null;
	}
	
	/**
	 * Sets the bar colour, and the layout weight only when percent is above -1, so -1 keeps the
	 * old width; 45 gives weight 45.0.
	 */
	private void linearLayoutStatus(LinearLayout llTarget, int color, float percent)
	{
		llTarget.setBackgroundColor(color);
		if ( percent > -1 )
		{
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) llTarget.getLayoutParams();
        	param.weight = percent;
			llTarget.setLayoutParams(param);
		}
	}
	
	/**
	 * Maps each DownloadManager status to a colour, yellow for pending or paused, orange for
	 * running, green for done and red for failed; any other status leaves the bar unchanged.
	 */
	private void applyDownloadStatus(LinearLayout llTarget, FileInfo fileInfo)
	{
		final int status = fileInfo.getDownloadStatus();
		float percent = fileInfo.getDownloadPercent();
		Log.d("TTTT", ("FileName:"+fileInfo.getName() + ",status:"+status+",percent:"+percent));
		switch( status )
		{
		case DownloadManager.STATUS_PENDING:
			linearLayoutStatus(llTarget, Color.YELLOW, percent);
			break;
		case DownloadManager.STATUS_RUNNING:
			linearLayoutStatus(llTarget, Color.parseColor("#FFAA2A"), percent);
			break;
		case DownloadManager.STATUS_PAUSED:
			linearLayoutStatus(llTarget, Color.YELLOW, percent);
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			// A finished download always shows a full bar, whatever percent FileInfo reported.
			percent = 100f;
			linearLayoutStatus(llTarget, Color.GREEN, percent);
			break;
		case DownloadManager.STATUS_FAILED:
			linearLayoutStatus(llTarget, Color.RED, percent);
			break;
		default:
			break;
		}
	}
	
}
