/*
 * Connects native code to Android dialogs, toasts and image picking. Each public method posts its
 * UI work to the UI thread with runOnUiThread. When the user finishes, the result goes back to a
 * native callback through the activity's runInGLThread. Alert, confirm, prompt and menu keep their
 * result in fields of their own Runnable, so each dialog reports only its own choice. Image
 * picking runs in stages that share instance fields. pickImage records the target path, size and
 * edit flag and starts the gallery or camera; onActivityResult then scales the image through
 * adjustFile or sends it to a crop activity, and savePhoto writes the JPEG and reports the
 * outcome.
 */
package org.cocos2d.android.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.telsaza.android.cocos2d.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CCOSUI {
	private CCActivity mActivity = null;
	/**
	 * Fallback captions, used when a caller passes a null or empty button text, since
	 * TextUtils.isEmpty covers both. The constructor overwrites all four with the app's string
	 * resources.
	 */
	private String mTextOK = "OK";
	private String mTextCancel = "Cancel";
	private String mTextYes = "Yes";
	private String mTextNo = "No";
	
	/**
	 * The activity is kept for its whole life: it builds every dialog, runs UI work, starts the
	 * pick and crop activities and carries results to the GL side.
	 */
	public CCOSUI(CCActivity activity) {
		this.mActivity = activity;
		
		this.mTextOK = this.mActivity.getText(R.string.OK).toString();
		this.mTextCancel = this.mActivity.getText(R.string.Cancel).toString();
		this.mTextYes = this.mActivity.getText(R.string.Yes).toString();
		this.mTextNo = this.mActivity.getText(R.string.No).toString();
	}
	
	/**
	 * Posting to the UI thread lets this be called from any thread, for example the native side.
	 */
	public void showToast(final String message) {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CCOSUI.this.mActivity, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * A null or empty btntext shows the localized OK caption. The native onAlert fires once the
	 * dialog is dismissed, whether by the button or by the back key.
	 */
	public void alert(final String text, final String btntext) {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	LinearLayout layout = new LinearLayout(CCOSUI.this.mActivity);
		    	layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
		    			, LinearLayout.LayoutParams.WRAP_CONTENT));
		    	layout.setGravity(Gravity.CENTER_HORIZONTAL);
		    	layout.setOrientation(LinearLayout.VERTICAL);
		    	layout.setPadding(20, 20, 20, 20);
		    	
		    	TextView msg = new TextView(CCOSUI.this.mActivity);
		    	msg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
		    			, LinearLayout.LayoutParams.WRAP_CONTENT));
		    	msg.setText(text);
		    	layout.addView(msg);
		    	
		    	AlertDialog dialog = new AlertDialog.Builder(CCOSUI.this.mActivity).setTitle("").setView(layout)
		    			.setPositiveButton(TextUtils.isEmpty(btntext) ? CCOSUI.this.mTextOK : btntext, null).create();
		    	// The dismiss listener, not the button, reports back, so every way of closing the
		    	// dialog produces exactly one callback.
		    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    		@Override
		    		public void onDismiss(DialogInterface dialog) {
		    			CCOSUI.this.mActivity.runInGLThread(new Runnable() {
		    				@Override
		    				public void run() {
		    					CCOSUI.this.onAlert();
		    				}
		    			});
		    		}
		    	});
		    	dialog.show();
			}
		});
	}
	
	private native void onAlert();
	
	/**
	 * Reports 0 for the first button and 1 for the second to the native onConfirm.
	 */
	public void confirm(final String text, final String btntext1, final String btntext2) {
		this.mActivity.runOnUiThread(new Runnable() {
			// Starts at 0 and is never reset, so closing the dialog without a button, for example
			// with the back key, reports the same 0 as the first button.
			int mResult = 0;
			
			@Override
			public void run() {
		    	LinearLayout layout = new LinearLayout(CCOSUI.this.mActivity);
		    	layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
		    			, LinearLayout.LayoutParams.WRAP_CONTENT));
		    	layout.setGravity(Gravity.CENTER_HORIZONTAL);
		    	layout.setOrientation(LinearLayout.VERTICAL);
		    	layout.setPadding(20, 20, 20, 20);
		    	
		    	TextView textview = new TextView(CCOSUI.this.mActivity);
		    	textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
		    			, LinearLayout.LayoutParams.WRAP_CONTENT));
		    	textview.setText(text);
		    	layout.addView(textview);
		    	
		    	AlertDialog dialog = new AlertDialog.Builder(CCOSUI.this.mActivity).setTitle("").setView(layout)
		    			.setPositiveButton(TextUtils.isEmpty(btntext1) ? CCOSUI.this.mTextYes : btntext1, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int whichButton) {
		    					mResult = 0;
		    				}
		    			}).setNegativeButton(TextUtils.isEmpty(btntext2) ? CCOSUI.this.mTextNo : btntext2, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int whichButton) {
		    					mResult = 1;
		    				}
		    			}).create();
		    	// Button clicks only record mResult; the dismiss that follows each click runs this
		    	// listener, which passes the recorded value on.
		    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    		@Override
		    		public void onDismiss(DialogInterface dialog) {
		    			CCOSUI.this.mActivity.runInGLThread(new Runnable() {
		    				@Override
		    				public void run() {
		    					CCOSUI.this.onConfirm(mResult);
		    				}
		    			});
		    		}
		    	});
		    	dialog.show();
			}
		});
	}
	
	private native void onConfirm(int result);
	
	/**
	 * The edit box starts filled with text. The native onPrompt gets the edited string only when
	 * the first button was pressed; the second button or the back key gives null.
	 */
	public void prompt(final String title, final String text, final String btntext1, final String btntext2) {
		this.mActivity.runOnUiThread(new Runnable() {
			int mResult = 0;
			EditText mTextEdit;
			
			@Override
			public void run() {
		    	LinearLayout layout = new LinearLayout(CCOSUI.this.mActivity);
		    	layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
		    			, LinearLayout.LayoutParams.WRAP_CONTENT));
		    	layout.setGravity(Gravity.CENTER_HORIZONTAL);
		    	layout.setOrientation(LinearLayout.VERTICAL);
		    	layout.setPadding(20, 20, 20, 20);
		    	
		    	mTextEdit = new EditText(CCOSUI.this.mActivity);
		    	mTextEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
		    			, LinearLayout.LayoutParams.WRAP_CONTENT));
		    	// Keeps the input on one scrolling line, so Enter does not wrap the text into
		    	// several lines.
		    	mTextEdit.setHorizontallyScrolling(true);
		    	mTextEdit.setText(text);
		    	layout.addView(mTextEdit);
		    	
		    	AlertDialog dialog = new AlertDialog.Builder(CCOSUI.this.mActivity)
		    			.setTitle(title).setView(layout)
		    			.setPositiveButton(TextUtils.isEmpty(btntext1) ? CCOSUI.this.mTextOK : btntext1, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int whichButton) {
		    					mResult = 1;
		    				}
		    			}).setNegativeButton(TextUtils.isEmpty(btntext2) ? CCOSUI.this.mTextCancel : btntext2, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int whichButton) {
		    					mResult = 0;
		    				}
		    			}).create();
		    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    		@Override
		    		public void onDismiss(DialogInterface dialog) {
		    			CCOSUI.this.mActivity.runInGLThread(new Runnable() {
		    				@Override
		    				public void run() {
		    					// mTextEdit is read here, after dismissal, so the string sent is
		    					// whatever the box held when the dialog closed.
		    					if (1 == mResult) {
		    						CCOSUI.this.onPrompt(mTextEdit.getText().toString());
		    					}
		    					else {
		    						CCOSUI.this.onPrompt(null);
		    					}
		    				}
		    			});
		    		}
		    	});
		    	dialog.show();
			}
		});
	}
	
	private native void onPrompt(String result);
	
	/**
	 * Shows one full-width button per entry of items, stacked above a cancel button at the bottom
	 * of the screen. The native onMenu receives the zero-based index of the tapped entry, or -1
	 * for cancel or the back key.
	 */
	public void menu(final String title, final String[] items, final String btntext) {
		this.mActivity.runOnUiThread(new Runnable() {
			AlertDialog mDialog = null;
			// -1 means no entry chosen; only a tap on an item button changes it.
			int mSelected = -1;
			
			@Override
			public void run() {
				LinearLayout layout = new LinearLayout(CCOSUI.this.mActivity);
		    	layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
		    			, LinearLayout.LayoutParams.WRAP_CONTENT));
		    	layout.setGravity(Gravity.CENTER_HORIZONTAL);
		    	layout.setOrientation(LinearLayout.VERTICAL);
		    	layout.setPadding(20, 20, 20, 20);
		    	
		    	// One listener serves every item button. It reads mDialog at click time, which is
		    	// safe because the dialog is created before the user can tap.
		    	View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the boxed loop index; toString and Integer.valueOf turn it
						// back into an int, so the third button yields 2.
						mSelected = Integer.valueOf(v.getTag().toString());
						mDialog.dismiss();
					}
				};
		    	
		    	for (int i = 0; i < items.length; ++i) {
		    		final Button button = new Button(CCOSUI.this.mActivity);
		    		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
		    				, LinearLayout.LayoutParams.WRAP_CONTENT));
		    		button.setText(items[i]);
					button.setTag(i);
					button.setOnClickListener(listener);
		    		layout.addView(button);
		    		
		    		Space space = new Space(CCOSUI.this.mActivity);
			    	space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
			    			, 5));
			    	layout.addView(space);
		    	}
		    	
		    	mDialog = new AlertDialog.Builder(CCOSUI.this.mActivity).setTitle(title)
		    			.setView(layout).setPositiveButton(TextUtils.isEmpty(btntext) ? CCOSUI.this.mTextCancel : btntext, null).create();
		    	// Moves the dialog window to the bottom of the screen, where it reads like an
		    	// action sheet.
		    	mDialog.getWindow().setGravity(Gravity.BOTTOM);
		    	mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    		@Override
		    		public void onDismiss(DialogInterface dialog) {
		    			CCOSUI.this.mActivity.runInGLThread(new Runnable() {
		    				@Override
		    				public void run() {
		    					CCOSUI.this.onMenu(mSelected);
		    				}
		    			});
		    		}
		    	});
		    	mDialog.show();
			}
		});
	}
	
	private native void onMenu(int result);
	
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell which stage of
	 * the pick flow has returned.
	 */
	private final int ACTION_OPENFILE = 1;
	private final int ACTION_TAKEPHOTO = 2;
	private final int ACTION_CROP = 3;
	/**
	 * Values accepted as picktype: 0 opens the gallery, 1 the camera, and 2 shows a chooser
	 * offering both.
	 */
	private final int kCCOSUIPickImageTypeLibrary  = 0;
    private final int kCCOSUIPickImageTypeCamera   = 1;
    private final int kCCOSUIPickImageTypeBoth     = 2;
    /**
     * Destination file for the final JPEG, from the savepath argument.
     */
    private File mTakenPhoto;
    /**
     * Target width and height, used to scale the image in adjustFile and as the crop size.
     */
    private int mTakenPhotoW;
    private int mTakenPhotoH;
    /**
     * 0 means scale without cropping; any other value sends the image through the crop activity
     * first.
     */
    private int mTakenPhotoEdit;
    /**
     * Temporary file in Pictures/Camera that receives the camera shot or the crop output;
     * savePhoto deletes it after a successful save.
     */
    private File mTakenPhotoOutput;
    /**
     * Location where the camera or cropper writes, or the gallery Uri that was picked.
     * onActivityResult reads it back.
     */
    private Uri mPhotoUri;
    
	/**
	 * Records the request in fields, then dispatches on picktype. A second call before the first
	 * finishes overwrites these fields. A picktype other than 0, 1 or 2 starts nothing and reports
	 * nothing.
	 */
	public void pickImage(final String savepath, final int picktype, final int w, final int h, final int edit) {
		this.mTakenPhoto = new File(savepath);
		this.mTakenPhotoW = w;
		this.mTakenPhotoH = h;
		this.mTakenPhotoEdit = edit;
		this.mTakenPhotoOutput = null;
		// The chooser's Library and Camera buttons call pickImage again with the stored path, size
		// and edit flag. This re-runs the field setup and then starts that source.
		if (this.kCCOSUIPickImageTypeBoth == picktype) {
			this.mActivity.runOnUiThread(new Runnable() {
				AlertDialog dialog = null;
				
				@Override
				public void run() {
					LinearLayout layout = new LinearLayout(CCOSUI.this.mActivity);
					layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
							, LinearLayout.LayoutParams.WRAP_CONTENT));
					layout.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setPadding(20, 20, 20, 20);
					
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pickImage(mTakenPhoto.getAbsolutePath(), Integer.valueOf(v.getTag().toString())
									, mTakenPhotoW, mTakenPhotoH, mTakenPhotoEdit);
							dialog.dismiss();
						}
					};
					Button button = new Button(CCOSUI.this.mActivity);
					button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
							, LinearLayout.LayoutParams.WRAP_CONTENT));
					button.setText(CCOSUI.this.mActivity.getText(R.string.FromLibrary));
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pickImage(mTakenPhoto.getAbsolutePath(), kCCOSUIPickImageTypeLibrary, mTakenPhotoW, mTakenPhotoH, mTakenPhotoEdit);
							dialog.dismiss();
						}
					});
					layout.addView(button);
					
					button = new Button(CCOSUI.this.mActivity);
					button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
							, LinearLayout.LayoutParams.WRAP_CONTENT));
					button.setText(CCOSUI.this.mActivity.getText(R.string.FromCamera));
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pickImage(mTakenPhoto.getAbsolutePath(), kCCOSUIPickImageTypeCamera, mTakenPhotoW, mTakenPhotoH, mTakenPhotoEdit);
							dialog.dismiss();
						}
					});
					layout.addView(button);
					
					button = new Button(CCOSUI.this.mActivity);
					button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
							, LinearLayout.LayoutParams.WRAP_CONTENT));
					button.setText(CCOSUI.this.mActivity.getText(R.string.Cancel));
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This Cancel button and the dialog's cancel listener, for the back key
							// or a touch outside, report failure.
							CCOSUI.this.mActivity.runInGLThread(new Runnable() {
								@Override
								public void run() {
									onPickImage(false);
								}
							});
							dialog.dismiss();
						}
					});
					layout.addView(button);
					
					// The cancel listener fires for the back key or a touch outside. It does not
					// fire for dismiss(), so closing the dialog with a button gives no second
					// failure report.
					dialog = new AlertDialog.Builder(CCOSUI.this.mActivity).setTitle(CCOSUI.this.mActivity.getText(R.string.PickImage)).setView(layout)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									onPickImageFailed();
								}
							}).create();
					dialog.getWindow().setGravity(Gravity.BOTTOM);
		            dialog.show();
				}
			});
		}
		else if (this.kCCOSUIPickImageTypeLibrary == picktype) {
			this.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The granted flag is not consulted; the picker is started once the request
					// completes, whatever the answer.
					CCPermissionHelper.requestPermissions(new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
						}, new CCPermissionHelper.PermissionCallback() {
							@Override
							public void onPermissionResult(boolean granted) {
								// Any failure to start the gallery, such as no app handling
								// ACTION_PICK, is reported as a failed pick.
								try {
									final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									CCOSUI.this.mActivity.startActivityForResult(intent, ACTION_OPENFILE);
								}
								catch (Exception e){
									e.printStackTrace();
									onPickImageFailed();
								}
							}
					});
				}
			});
		}
		else if (this.kCCOSUIPickImageTypeCamera == picktype) {
			this.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CCPermissionHelper.requestPermissions(new String[] {
							Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
						}, new CCPermissionHelper.PermissionCallback() {
							@Override
							public void onPermissionResult(boolean granted) {
								try {
									// Returns null if Pictures/Camera cannot be created;
									// getAbsolutePath then throws, and the catch below reports
									// failure.
									CCOSUI.this.mTakenPhotoOutput = getOutputMediaFile(MEDIA_TYPE_IMAGE);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							        	ContentValues contentValues = new ContentValues(1);
							            contentValues.put(MediaStore.Images.Media.DATA, CCOSUI.this.mTakenPhotoOutput.getAbsolutePath());
							            CCOSUI.this.mPhotoUri = CCOSUI.this.mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
							        }
							        else {
							        	CCOSUI.this.mPhotoUri = Uri.fromFile(CCOSUI.this.mTakenPhotoOutput);
							        }
									final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes the full-size shot to mPhotoUri instead of
									// returning a thumbnail. That is why TAKEPHOTO results read
									// the Uri and ignore the Intent data.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, CCOSUI.this.mPhotoUri);
									CCOSUI.this.mActivity.startActivityForResult(intent, ACTION_TAKEPHOTO);
								}
								catch (Exception e){
									e.printStackTrace();
									onPickImageFailed();
								}
							}
					});
				}
			});
		}
	}
	
	private native void onPickImage(boolean result);
	
	/**
	 * Posts the failure report to the GL thread, matching the thread used for every other native
	 * callback.
	 */
	private void onPickImageFailed() {
		this.mActivity.runInGLThread(new Runnable() {
			@Override
			public void run() {
				onPickImage(false);
			}
		});
	}
	
	/**
	 * Results reach this class only through this method, so the host activity's own result
	 * handling has to pass them here. Request codes outside the three actions are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ACTION_TAKEPHOTO:
				// Without a capture Uri this branch reports nothing, success or failure.
				if (null != this.mPhotoUri) {
					if (resultCode == Activity.RESULT_OK) {
						// The same branching appears in the OPENFILE case: edit 0 scales the image
						// straight away, otherwise the image goes to the crop activity, which
						// returns as ACTION_CROP.
						if (0 == this.mTakenPhotoEdit) {
							adjustFile(this.mPhotoUri);
						}
						else {
							try {
								// Any exception here, such as no activity answering the crop
								// action, becomes a failure report.
								cropImageUri(this.mPhotoUri, this.mTakenPhotoW, this.mTakenPhotoH, ACTION_CROP);
							} catch (Exception e) {
								// No crop app, or no file for its output.
								e.printStackTrace();
								onPickImageFailed();
							}
						}
					}
					else {
						this.mActivity.runInGLThread(new Runnable() {
							@Override
							public void run() {
								onPickImage(false);
							}
						});
					}
				}
				break;
			case ACTION_OPENFILE:
		        if (resultCode == Activity.RESULT_OK) {
		        	// A RESULT_OK without data reports nothing.
		        	if (data != null) {
		        		// The picked gallery Uri replaces mPhotoUri. With edit off, adjustFile
		        		// reads it directly; with edit on, cropImageUri replaces it again with its
		        		// own output location.
		        		this.mPhotoUri = data.getData();
		        		if (0 == mTakenPhotoEdit) {
		        			adjustFile(this.mPhotoUri);
		        		}
		        		else {
		        			try {
		        				cropImageUri(this.mPhotoUri, this.mTakenPhotoW, this.mTakenPhotoH, ACTION_CROP);
		        			} catch (Exception e) {
		        				// No crop app, or no file for its output.
		        				e.printStackTrace();
		        				onPickImageFailed();
		        			}
		        		}
		        	}
		        }
		        else {
		        	this.mActivity.runInGLThread(new Runnable() {
						@Override
						public void run() {
							onPickImage(false);
						}
					});
		        }
				break;
			case ACTION_CROP:
				if (resultCode == Activity.RESULT_OK) {
					try {
						// mPhotoUri now points at the crop output. If it cannot be decoded,
						// getBitmapFromUri returns null and savePhoto reports the failure.
						savePhoto(getBitmapFromUri(this.mPhotoUri, this.mActivity));
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
		        else {
		        	this.mActivity.runInGLThread(new Runnable() {
						@Override
						public void run() {
							onPickImage(false);
						}
					});
		        }
				break;
	        default:
	        	break;
		}
	}
	
	/**
	 * Decodes the image in two passes to limit memory, scales it to fit inside the target size
	 * while keeping its aspect ratio, and saves it. Any exception reports failure.
	 */
	private void adjustFile(Uri uri) {
		Bitmap tmpbitmap = null;
		try {
			ContentResolver cr = this.mActivity.getContentResolver();
			InputStream in = cr.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass decodes at 1/8 size only to measure the image.
			options.inSampleSize = 8;
			tmpbitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			int w = tmpbitmap.getWidth();
			int h = tmpbitmap.getHeight();
			// Halves the sample size while the trial size is under 1024 on both sides. For a
			// 200x150 first pass: 4 gives 400x300, 2 gives 800x600, and 1 gives 1600x1200, where
			// the loop stops. A very small image can drive the value to 0, which BitmapFactory
			// treats as 1.
			int smscale = 8;
			// lower the sample size while the decoded image stays below 1024 on both sides
			while (w < 1024 && h < 1024 && smscale > 0) {
				smscale /= 2;
				w *= 2;
				h *= 2;
			}
			
			// The measuring bitmap is freed before the stream is reopened. Content streams are
			// read once, so the second pass needs a fresh stream.
			if (null != tmpbitmap) {
				tmpbitmap.recycle();
				tmpbitmap = null;
			}
			
			in = cr.openInputStream(uri);
			options = new BitmapFactory.Options();
			options.inSampleSize = smscale;
			tmpbitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			
			// Compares aspect ratios so the whole image fits the target. For a 2000x1000 image and
			// a 400x400 target, scale2 (1) is below scale1 (2), so scale is 400/2000 = 0.2 and the
			// result is 400x200.
			float scale1 = (float)tmpbitmap.getWidth() / (float)tmpbitmap.getHeight();
			float scale2 = (float)this.mTakenPhotoW / (float)this.mTakenPhotoH;
			float scale;
			if (scale2 >= scale1) {
				scale = (float)this.mTakenPhotoH / (float)tmpbitmap.getHeight();
			}
			else {
				scale = (float)this.mTakenPhotoW / (float)tmpbitmap.getWidth();
			}
			
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			
			// The filter flag makes the scaled copy smoothly resampled rather than
			// nearest-neighbour.
			Bitmap output = Bitmap.createBitmap(tmpbitmap, 0, 0, tmpbitmap.getWidth(), tmpbitmap.getHeight(), matrix, true);
			tmpbitmap.recycle();
			tmpbitmap = null;
			
			savePhoto(output);
		} catch (Exception e) {
            e.printStackTrace();
            onPickImageFailed();
            if(null != tmpbitmap) {
				tmpbitmap.recycle();
			}
        }
		finally {
			if(null != tmpbitmap) {
				tmpbitmap.recycle();
			}
		}
	}
	
	/**
	 * Writes the bitmap to the path given to pickImage as 90-quality JPEG. The bitmap is always
	 * recycled, so callers must not use it afterwards. A null bitmap or a failed write reports
	 * failure.
	 */
	private void savePhoto(Bitmap bitmap) {
		if(null != bitmap){
        	// mkdir creates only the last directory level, so a missing grandparent leaves the
        	// folder absent and the write below fails.
        	File tempfolder = new File(this.mTakenPhoto.getParent());
        	if(!tempfolder.exists()){
        		tempfolder.mkdir();
        	}
        	
        	try {
        		this.mTakenPhoto.createNewFile();
				try (FileOutputStream fout = new FileOutputStream(this.mTakenPhoto)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
					fout.flush();
				}
				this.mActivity.runInGLThread(new Runnable() {
					@Override
					public void run() {
						onPickImage(true);
					}
				});
				// The temporary camera or crop file is removed only after a successful write, so
				// the original stays on disk if saving fails.
				if (null != mTakenPhotoOutput) {
					this.mTakenPhotoOutput.delete();
					this.mTakenPhotoOutput = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				onPickImageFailed();
			}
        	finally {
        		bitmap.recycle();
			}
        }
		else {
			onPickImageFailed();
		}
	}
	
	/**
	 * Prepares an output location and starts the crop activity; an exception from
	 * startActivityForResult goes to the caller's catch. After a camera shot, the temporary file
	 * is rotated upright in place first, using its EXIF tag. After a gallery pick, a new output
	 * file and Uri are made.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // Non-null only after a camera shot, since pickImage clears it. In that case mPhotoUri
        // stays unchanged, so the crop reads from and writes to the same Uri.
        if (null != this.mTakenPhotoOutput) {
        	int degree = getBitmapDegree(this.mTakenPhotoOutput.getAbsolutePath());
        	if (0 != degree) {
        		rotaingImage(degree, this.mTakenPhotoOutput.getAbsolutePath());
        	}
        }
        else {
        	this.mTakenPhotoOutput = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        	ContentValues contentValues = new ContentValues(1);
	            contentValues.put(MediaStore.Images.Media.DATA, this.mTakenPhotoOutput.getAbsolutePath());
	            this.mPhotoUri = this.mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        	}
        	else {
        		this.mPhotoUri = Uri.fromFile(this.mTakenPhotoOutput);
        	}
        }
        // Uses the crop action directly rather than a public Android API, so it works only on
        // devices with an app that handles it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Asks the cropper for exactly outputX by outputY pixels.
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("output", this.mPhotoUri);
        // With return-data false the crop is written to the output Uri and not returned in the
        // Intent, which keeps large images out of the result.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        this.mActivity.startActivityForResult(intent, requestCode);
    }
	
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	
	/**
	 * Builds a timestamped path in the public Pictures/Camera folder, creating the folder if
	 * needed; the file itself is not created. Two calls within the same second return the same
	 * name. The method returns null if the folder cannot be made or the type is neither image nor
	 * video.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;

	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_PICTURES), "Camera");

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            return null;
	        }
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "IMG_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO) {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "VID_"+ timeStamp + ".mp4");
	    } else {
	        return null;
	    }
		return mediaFile;
	}
	
	/**
	 * Decodes the whole image through MediaStore; any error is printed and null is returned, so
	 * callers must handle null.
	 */
	static Bitmap getBitmapFromUri(Uri uri, Context context)
    {
        Bitmap bitmap = null;
        try{
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }
	
	/**
	 * Returns 90, 180 or 270 for the matching EXIF rotate tags. Every other orientation, including
	 * flips, and any read error give 0.
	 */
	static int getBitmapDegree(String path)
	{
		int degree = 0;
	    try{
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation){
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * Rotates the JPEG at path by angle and writes it back at quality 90. Because of inSampleSize
	 * 2 the rewritten file has half the original width and height. Errors are only printed,
	 * leaving the original file if they happen before the delete.
	 */
	private void rotaingImage(int angle, String path) {
		Bitmap srcbmp = null;
		Bitmap dstbmp = null;
		try {
			Matrix mat = new Matrix();
			mat.postRotate(angle);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 2;
	        srcbmp = BitmapFactory.decodeFile(path, options);
	        dstbmp = Bitmap.createBitmap(srcbmp, 0, 0, srcbmp.getWidth(), srcbmp.getHeight(), mat, true);
	        srcbmp.recycle();
	        srcbmp = null;
	        // The old file is deleted before the rotated bitmap is written to the same path. A
	        // failure during writing therefore loses the original.
	        try{
	        	new File(path).delete();
	        }
	        catch(Exception e){
	        }
	        try (FileOutputStream out = new FileOutputStream(path)) {
	        	dstbmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
	        	out.flush();
	        }
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally {
			if (null != srcbmp) {
				srcbmp.recycle();
			}
			if (null != dstbmp) {
				dstbmp.recycle();
			}
		}
	}
	
	private final int CAMERA_PERMISSION = 1;
	private final int OPENFILE_PERMISSION = 2;
}
