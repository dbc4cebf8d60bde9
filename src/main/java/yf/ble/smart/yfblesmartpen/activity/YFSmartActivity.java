/*
 * Runs the drawing screen for a connected pen. It connects to the device whose address arrives in
 * the launching intent, turns the pen's point stream into strokes on the Showview canvas, and lets
 * the user save, share, rename and delete notes. Control flows from connectDevice to
 * onConnectStateListener, which registers onPointChangeListener only once the pen reports
 * PEN_INIT_COMPLETE; each point is then scaled to the window and fed to bleView as a start, move,
 * up or hover call. Drawing state lives in statics shared with other classes: Showview.mBitmap
 * holds the strokes, Showview.mBitmapBackground the page image, and proUtils flags such as
 * HasNotes record unsaved work and open tool popups. Saving, sharing and exiting all compose the
 * two bitmaps with overlayBitmap, write the result through SaveTofile, and then call BackClear to
 * start a fresh page. The static views and ctx are assigned in initWidget, so the static helpers
 * work only after onCreate has run.
 */
package yf.ble.smart.yfblesmartpen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.pen.core.common.Listeners;
import com.smart.pen.core.model.PointObject;
import com.smart.pen.core.services.PenService;
import com.smart.pen.core.services.SmartPenService;
import com.smart.pen.core.symbol.ConnectState;
import com.smart.pen.core.symbol.SceneType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import yf.ble.smart.yfblesmartpen.R;
import yf.ble.smart.yfblesmartpen.common.SmartPenApplication;
import yf.ble.smart.yfblesmartpen.utils.GlobalUtils;
import yf.ble.smart.yfblesmartpen.utils.PDFControl;
import yf.ble.smart.yfblesmartpen.utils.SaveTofile;
import yf.ble.smart.yfblesmartpen.utils.proUtils;
import yf.ble.smart.yfblesmartpen.view.HorzScrollMain;
import yf.ble.smart.yfblesmartpen.view.NotesListAdapter;
import yf.ble.smart.yfblesmartpen.view.Showview;
import yf.ble.smart.yfblesmartpen.view.imageAdapter;
import yf.ble.smart.yfblesmartpen.view.popupwindow;

public class YFSmartActivity extends Activity{
	
	public static String TAG = YFSmartActivity.class.getSimpleName();
	private int TotalNumber = 0;
	
	/**
	 * Assigned to this in initWidget. It is static so that static code such as BackClear, the
	 * popup helpers and the posted toasts can reach resources and a window without an instance. It
	 * holds whichever instance was created last.
	 */
	public static Activity ctx; 
	/**
	 * Set only by the exit confirmation in backToSearch, to the save directory plus the timestamp
	 * name, without the ".jpg" suffix.
	 */
	public static String currentFilepath=null;  
	public static String filename=null;
	public static String note_name=null;
	public ListView listview;
	private ImageButton logButton;  
	private ImageButton emailButton;  
	private ImageButton helpinfoButton;
	private ImageButton notesButton;
	
	
	public static List<Float> mList ;
	private byte databytes[]=new byte [60];
	private int by_index=0;
	/**
	 * isStart and isMove track the stroke in progress for onPointChangeListener; check_notes
	 * records whether NotesCheckListener last scrolled to the notes page.
	 */
	private boolean isMove=false,isStart=false,check_notes=false;
	private boolean redraw=false,isClear=false;
	private ImageButton loadNotesButton ,penButton, backButton,imageWithText,penerase,colorButton,saveButton,cameraButton;  
	private RelativeLayout logLayout;  
	private RelativeLayout setToever;  
	/**
	 * These views are static so the static helpers chooseWidgetDismiss, nullFocus and the
	 * tool-layout toggles can reach them; they stay null until initWidget runs.
	 */
	public static RelativeLayout topView,bottomView,camerafocus,savefocus;
	private static RelativeLayout penfocus,penerasefocus,backfocus,colorfocus;
	private TextView eraseOrclear;
	public static  List<String> listArray;
	public static List<String> listArray_guid;
	public static Handler mhandler;
	private static int reconnectTime=0;
	public static boolean connected=false,screenPower=true, offStart=false;
	/**
	 * maxWidth and maxHeight are the display size in pixels, set in onCreate, and every canvas,
	 * composite and scaled background in this class is made that size. width and height are read
	 * only by DecodeBitmap, which skips sampling while either is zero.
	 */
	public  static int width,height,maxWidth=0,maxHeight=0;
	public static int currentSwitchPosition=-1;
	private static int deleteCount=0;
	public static float dx,dy,dy_added,dx_added;
	public static LinearLayout toolLinear;
	public static HorzScrollMain scrollView;
	
	private LayoutInflater inflater;
	private Showview bleView;
	public View viewChild1;
	public View viewChild2;
	public View viewChild3;
	public static byte[] resultBytes=null;
	private ProgressDialog progressDialog;
	public ListView noteListview;
	private NotesListAdapter noteAdapter;
	private RelativeLayout noteLayout;
	
	private final static String IMAGE_MIME_TYPE = "image/png";
	private final static Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Despite the names, these hold the display size in pixels from onCreate; sharePDF passes them
	 * as the PDF page size.
	 */
	private int widthDp;
	private int heightDp;
	/**
	 * Labels of the share-type dialog in choiceWindow; index 0 leads to sharePDF and any other
	 * index to shareJPEG.
	 */
	String [] array={"PDF","JPEG"};
	
	private ProgressDialog mDialog_two;
	/**
	 * Opened in onCreate from the "devicename" preferences; modifyNameHandler stores the user's
	 * name for the pen there, keyed by the device address.
	 */
	private SharedPreferences sp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
     // set to full screen
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// The no-title request on the line above must come before setContentView, which is why the
    	// window is set up before anything is inflated. The screen is kept on so it does not sleep
    	// while the user writes with the pen and never touches the display.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	// The metrics give the full display size in pixels, which becomes the size of the stroke
    	// bitmap and of every saved image.
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	maxWidth  = dm.widthPixels;
    	maxHeight  = dm.heightPixels;
    	widthDp=dm.widthPixels;
   	    heightDp=dm.heightPixels;
    	
    	// Clears what earlier runs left in the share directory, mostly the PDFs from sharePDF.
    	// Only files are removed; the directory tree itself stays.
    	deleteFiles(SaveTofile.shareFile);
	    
        // takes the XML and expand it creating the contents of the View
        inflater = LayoutInflater.from(this);
        // The root layout is a HorzScrollMain. It is kept in a static field so that other code can
        // scroll between the drawing page and the notes page.
        scrollView = (HorzScrollMain) inflater.inflate(R.layout.yfsmartble, null); 
    	setContentView(scrollView);
    	
    	sp = getSharedPreferences("devicename", MODE_PRIVATE);
        
        // Must run before the listeners below are attached, because it assigns every button and
        // list they are set on, as well as ctx.
        initWidget();
        mhandler=new Handler();
        
    	listArray=new ArrayList<String>(); 
    	listArray_guid=new ArrayList<String>();
    	
        // Only the drawing page and the notes page are placed in the horizontal scroller;
        // viewChild1 is inflated but not added here.
        View[] viewgroup=new View[]{viewChild2,viewChild3};
    	scrollView.initView(viewgroup,0);
    	imageWithText.setOnClickListener(ModifyNameListener);
    	
    	notesButton.setOnClickListener(new NotesCheckListener());
    	loadNotesButton.setOnClickListener(emailListener);
    	penButton.setOnClickListener(penListener);
    	backButton.setOnClickListener(backListener);
    	penerase.setOnClickListener(peneraseListener);
    	colorButton.setOnClickListener(colorListener);
    	saveButton.setOnClickListener(saveListener);
    	cameraButton.setOnClickListener(cameraListener);
    	
    	WindowManager wm = this.getWindowManager();
         // These dimensions are the scene size that onPointChangeListener scales each pen
         // coordinate to.
         windowWidth = wm.getDefaultDisplay().getWidth();
         windowHeight = wm.getDefaultDisplay().getHeight();

         // A missing or empty address opens an alert whose OK button finishes the activity, so the
         // screen never runs without a device to connect to.
         mSelectDeviceAddress = getIntent().getStringExtra(
				GlobalUtils.DEVICE_SELECTED);
		if (mSelectDeviceAddress != null && !mSelectDeviceAddress.isEmpty()) {
			connectDevice(mSelectDeviceAddress);
		} else {
			alertError("IP address error.");
		}
		
		noteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any unsaved drawing is offered for saving before the selected note replaces the
				// background, which happens once the offer is answered.
				saveBitmapNotes(new Runnable() { public void run() {
				// Items of the notes adapter are file paths. The file is checked again because it
				// may have been deleted or renamed since the list was drawn.
				final String path = (String) parent.getItemAtPosition(position);
				File file = new File(path);
				if (file.exists()) {
					// The old background is recycled before the new one is decoded, so two
					// full-screen bitmaps are not held at once.
					if (Showview.mBitmapBackground != null
							&& !Showview.mBitmapBackground.isRecycled()) {
						Showview.mBitmapBackground.recycle();
						Showview.mBitmapBackground = null;
					}
					// The decoded image is copied to a mutable ARGB_4444 bitmap, the same
					// configuration as the stroke canvas.
					Bitmap mbitmap = BitmapFactory.decodeFile(path).copy(
							Bitmap.Config.ARGB_4444, true);
					int x = mbitmap.getWidth();
					int y = mbitmap.getHeight();

					// 不管是横屏还是竖屏都维持竖屏
					if (x > y) {
						Matrix matrix = new Matrix();
						matrix.setRotate(90);
						mbitmap = Bitmap.createBitmap(mbitmap, 0, 0, x, y,
								matrix, true);
					}

					// The two axes are scaled separately, so the image is stretched to fill the
					// screen exactly. For example, a 1000×1500 note on a 1080×1920 display gets
					// scaleX 1.08 and scaleY 1.28, and the result is 1080×1920.
					float scaleX = (float) (maxWidth * 1.0 / mbitmap.getWidth());
					float scaleY = (float) (maxHeight * 1.0 / mbitmap
							.getHeight());
					Matrix matrix = new Matrix();
					matrix.postScale(scaleX, scaleY);
					Showview.mBitmapBackground = Bitmap.createBitmap(mbitmap, 0,
							0, mbitmap.getWidth(), mbitmap.getHeight(), matrix,
							true);

					proUtils.checkNotes = true;
				}
				// Redrawn even when the file was missing, so a stale entry drops out of the list.
				noteAdapter.notifyDataSetChanged();
				}});
			}
		});
		
		// A long press offers rename (index 0) or delete (index 1) for the pressed note. Returning
		// true consumes the press, so the item-click handler does not also load the note.
		noteListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final String path = (String) parent.getItemAtPosition(position);
				String [] menus=new String[]{getString(R.string.modify_note_name),getString(R.string.delete)};
				AlertDialog.Builder alert=new AlertDialog.Builder(YFSmartActivity.this);
				alert.setTitle(R.string.notice);
				alert.setItems(menus, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							upNoteNameHandler(path);
							break;
						case 1:
							delNoteHandler(path);
							break;
						default:
							break;
						}
					}
				});
				alert.setPositiveButton(R.string.cancel, null);
				alert.show();
				return true;
			}
		});
    	
    }
    
    private String mSelectDeviceAddress;

	private int windowWidth;

	private int windowHeight;
	
	/**
	 * Shows a message whose OK button finishes the activity. The dialog stays cancelable, so
	 * pressing Back dismisses it without finishing.
	 */
	private void alertError(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.notice);
		alert.setMessage(msg);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alert.show();
	}
    
    /**
     * The A4 scene type is set before connecting, so it applies to the points the pen later
     * reports. CONNECTING is the only result treated as success. The progress dialog opened here
     * is closed by onConnectStateListener when the connection settles. If the application has no
     * pen service, nothing is shown at all.
     */
    private void connectDevice(String add) {
		SmartPenService impl = (SmartPenService) SmartPenApplication
				.getInstance().getPenService();
		if (impl != null) {
			impl.setSceneType(SceneType.A4);
			ConnectState state = impl.connectDevice(onConnectStateListener,
					add);
			if (state != ConnectState.CONNECTING) {
				alertError("The pen service connection failure.");
			} else {
				progressDialog = ProgressDialog.show(YFSmartActivity.this, "",
						getString(R.string.connecting), true);
			}
		}
	}
    
    /**
     * Every terminal state closes the connecting dialog. CONNECT_FAIL and SERVICES_FAIL show an
     * alert that closes the screen, while DISCONNECTED only shows a toast and keeps the page open.
     * The point listener is registered only at PEN_INIT_COMPLETE, so no strokes arrive before the
     * pen finishes initialising.
     */
    private Listeners.OnConnectStateListener onConnectStateListener = new Listeners.OnConnectStateListener() {

		@Override
		public void stateChange(String addr, ConnectState state) {
			switch (state) {
			case CONNECT_FAIL:
				dismissProgressDialog();
				alertError(getString(R.string.nullservice));
				break;
			case DISCONNECTED:
				dismissProgressDialog();
				Toast.makeText(YFSmartActivity.this, R.string.disconnected,
						Toast.LENGTH_SHORT).show();
				break;
			case SERVICES_FAIL:
				dismissProgressDialog();
				alertError(getString(R.string.nullservice));
				break;
			case PEN_INIT_COMPLETE:
				dismissProgressDialog();
				Toast.makeText(YFSmartActivity.this, R.string.connected,
						Toast.LENGTH_SHORT).show();
				PenService impl = SmartPenApplication.getInstance()
						.getPenService();
				impl.setOnPointChangeListener(onPointChangeListener);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Turns the point stream into stroke calls. isRoute marks a point of a drawn route; the first
	 * such point starts a stroke, and later ones extend it. The first point without isRoute ends
	 * the stroke. While no stroke is open, such points go to HangDraw instead. For example, the
	 * sequence route, route, route, plain gives startDraw, moveDraw, moveDraw, upDraw.
	 */
	private Listeners.OnPointChangeListener onPointChangeListener = new Listeners.OnPointChangeListener() {
		
		@Override
		public void change(PointObject object) {
			// The pen coordinates are mapped onto the window size read in onCreate, using the
			// scene type chosen in connectDevice.
			float x = object.getSceneX(windowWidth);
			float y = object.getSceneY(windowHeight);
			if (object.isRoute) {
				Showview.penOrtouch=true;
				if (!isStart) {
					// Starting a stroke closes any open tool popup and resets its click flags, so
					// the next tool tap opens the popup again rather than toggling it closed.
					chooseWidgetDismiss(0);
					Showview.penOrtouch=true;
					bleView.startDraw( x, y);
					isStart = true;
				} else{  
					bleView.moveDraw(x,y);
					isMove=true;
				}
			} else {
				if(!isStart){
					bleView.HangDraw(x,y);
				}
				if (isMove||isStart) {
					bleView.upDraw(x,y);
					isStart = false;
					isMove = false;
				}
			}
		}
	};
	
	/**
	 * Attached to the title button. It offers renaming the connected device (index 0) or leaving
	 * through the exit confirmation (index 1).
	 */
	View.OnClickListener ModifyNameListener = new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String [] menus=new String[]{getString(R.string.modify_title),getString(R.string.back_scan)};
			AlertDialog.Builder alert=new AlertDialog.Builder(YFSmartActivity.this);
			alert.setTitle(R.string.manage);
			alert.setItems(menus, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						modifyNameHandler();
						break;
					case 1:
						
						backToSearch();
						break;
					default:
						break;
					}
				}
			});
			alert.setPositiveButton(R.string.cancel, null);
			alert.show();
		}
	};
	
	/**
	 * Asks whether to rename onto a name that is already taken. OK attempts the rename anyway.
	 * Cancel reopens the name dialog, prefilled with the conflicting name, so the user can pick
	 * another.
	 */
	private void upNoteNameExists(final File file,final File newFile){
		AlertDialog.Builder builder = new AlertDialog.Builder(YFSmartActivity.this);
		builder.setMessage(R.string.title_modify_name_exists);
		AlertDialog dialog = builder.create();
		String ok = getResources().getString(R.string.ok);
    	String cancel = getResources().getString(R.string.cancel);
    	dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(file.renameTo(newFile)){
			 		noteAdapter.notifyDataSetChanged();
			 		Toast.makeText(YFSmartActivity.this, R.string.note_modify_name_complete, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(YFSmartActivity.this, R.string.note_modify_name_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
    	dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				upNoteNameHandler(file.getPath(),newFile.getName().replace(".jpg", ""));
			}
		});
    	dialog.show();
	}
	
	/**
	 * Rename dialog prefilled with the note's current name.
	 */
	private void upNoteNameHandler(String path){
		upNoteNameHandler(path,null);
	}
	
	/**
	 * When defaultName is null, the field is prefilled from the file name with ".jpg" removed; for
	 * example, "page.jpg" shows as "page". The new file stays in the same directory and always
	 * gets a ".jpg" suffix. A blank name only shows a toast. A name that is already taken goes to
	 * upNoteNameExists instead of being renamed at once.
	 */
	private void upNoteNameHandler(String path,String defaultName){
		final File file = new File(path);
		if(file.exists()){
			AlertDialog.Builder builder = new AlertDialog.Builder(YFSmartActivity.this);
			builder.setMessage(R.string.hint_name);
			AlertDialog dialog = builder.create();
	    	View view = LayoutInflater.from(YFSmartActivity.this).inflate(R.layout.savename, null);
	    	dialog.setView(view);
	    	
	    	String ok = getResources().getString(R.string.ok);
	    	String cancel = getResources().getString(R.string.cancel);
	    	
	    	final EditText nameTxt=(EditText)view.findViewById(R.id.savefilename_edittext);
	    	if(defaultName!=null){
				nameTxt.setText(defaultName);
			}else{
				nameTxt.setText(file.getName().replace(".jpg", ""));
			}
	    	dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String newName=nameTxt.getText().toString().trim();
					if(!newName.isEmpty()){
						String fileDir=file.getParentFile().getPath()+"/";
						String filePath=fileDir+newName+".jpg";
						File newFile=new File(filePath);
						if(!newFile.exists()){
							if(file.renameTo(newFile)){
						 		noteAdapter.notifyDataSetChanged();
						 		Toast.makeText(YFSmartActivity.this, R.string.note_modify_name_complete, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(YFSmartActivity.this, R.string.note_modify_name_error, Toast.LENGTH_SHORT).show();
							}
						}else{
							upNoteNameExists(file,newFile);
						}
				 	}else{
				 		Toast.makeText(YFSmartActivity.this, R.string.note_modify_name_isEmpty, Toast.LENGTH_SHORT).show();
				 	}
				}
			});
	    	
	    	dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
	    	dialog.show();
		}else{
			Toast.makeText(this, R.string.note_up_exists, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Deletion needs an explicit choice, because the dialog cannot be cancelled with Back. After a
	 * successful delete, a media-scan broadcast lets the gallery drop the image; any exception
	 * from that broadcast is ignored, since the file is already gone.
	 */
	private void delNoteHandler(String path){
		final File file = new File(path);
		if(file.exists()){
			AlertDialog.Builder builder = new AlertDialog.Builder(YFSmartActivity.this);
			builder.setTitle(R.string.notice).setMessage(R.string.deletefile).setCancelable(false);
			AlertDialog dialog= builder.create();
			
			String ok_str = getResources().getString(R.string.ok);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,ok_str,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(file.delete()){
						try {
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
						} catch (Exception e) {
						}
						noteAdapter.notifyDataSetChanged();
						Toast.makeText(YFSmartActivity.this, R.string.note_del_complete, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(YFSmartActivity.this, R.string.note_del_failed, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			String cancel_str = getResources().getString(R.string.cancel);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,cancel_str,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			dialog.show();
		}else{
			Toast.makeText(this, R.string.note_del_exists, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Stores the typed name for the current pen in the "devicename" preferences, keyed by its
	 * address. commit writes synchronously and reports success. When there is no address, nothing
	 * is stored and no toast appears.
	 */
	private void modifyNameHandler(){
		AlertDialog.Builder builder = new AlertDialog.Builder(YFSmartActivity.this);
		builder.setMessage(R.string.modify_title);
		AlertDialog dialog = builder.create();
    	View view = LayoutInflater.from(YFSmartActivity.this).inflate(R.layout.devicename, null);
    	dialog.setView(view);
    	
    	String ok = getResources().getString(R.string.ok);
    	String cancel = getResources().getString(R.string.cancel);
    	
    	final EditText nameTxt=(EditText)view.findViewById(R.id.devicename_edittext);
    	dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 String newName=nameTxt.getText().toString().trim();
				 if(!newName.isEmpty()){
					 if(mSelectDeviceAddress!= null){
						 if( sp.edit().putString(mSelectDeviceAddress, newName).commit()){
					 		Toast.makeText(YFSmartActivity.this, R.string.note_modify_name_complete, Toast.LENGTH_SHORT).show();
					 	}else{
					 		Toast.makeText(YFSmartActivity.this, R.string.note_modify_name_error, Toast.LENGTH_SHORT).show();
					 	}
					 }
			 	}else{
			 		Toast.makeText(YFSmartActivity.this, R.string.note_modify_name_isEmpty, Toast.LENGTH_SHORT).show();
			 	}
			}
		});
    	
    	dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
    	dialog.show();
	}
	
	/**
	 * The load-notes button opens the share-type choice rather than loading anything.
	 */
	View.OnClickListener emailListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				choiceWindow();
			
		}
	};
	
	
	/**
	 * Safe to call repeatedly. Nulling the field makes any later call a no-op until connectDevice
	 * opens a new dialog.
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
	
	private void choiceWindow(){
		
		new AlertDialog.Builder(this).setTitle(R.string.sharetype)
		.setItems(array, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==0){
					sharePDF();
				}else{
					shareJPEG();
				}
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	
	private void shareJPEG(){
		
		
		Bitmap mbitmap=overlayBitmap(Showview.mBitmapBackground,Showview.mBitmap);
		String filename="sendEmail";
		File file = new File(SaveTofile.dirPath()+filename+".jpg");
		if(file.exists()){
 			file.delete();     			
 		}  
		SaveTofile.saveFile(filename, mbitmap);
		String spec="file://"+SaveTofile.dirPath()+filename+".jpg";
		Uri uri=Uri.parse(spec);
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		emailIntent.setType("image/*");  
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "message"); 
		startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email))); 
	}
	
	/**
	 * The 14-digit timestamp from the pattern names both the intermediate JPEG, kept in the save
	 * directory, and the PDF. The PDF is written into the share directory, which onCreate empties
	 * on the next start. The page size comes from widthDp and heightDp.
	 */
	private void sharePDF(){
		String filename;
		SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
	    filename = date.format(System.currentTimeMillis());
	    
	    Bitmap mbitmap=overlayBitmap(Showview.mBitmapBackground,Showview.mBitmap);
 		File file = new File(SaveTofile.dirPath()+filename+".jpg");
 		if(file.exists()){
 			file.delete();     			
 		}  
		SaveTofile.saveFile(filename, mbitmap);
		
 		List<String> paths=new ArrayList<String>();
 		paths.add(SaveTofile.dirPath()+filename+".jpg");
		
		PDFControl pdf=new PDFControl(paths,YFSmartActivity.this);
		String sharePath=SaveTofile.shareFile;
		File shareDir=new File(sharePath);
		shareDir.mkdirs();
		pdf.createPdf(sharePath+filename+".pdf",widthDp,heightDp);
		
		String spec="file://"+sharePath+filename+".pdf";
		Uri uri=Uri.parse(spec);
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("application/pdf");
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "message"); 
		startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email))); 
	}
	
	 
	/**
	 * Saves the current page under a timestamp name, both through SaveTofile and into the system
	 * media store. It then recycles the composite and starts a fresh page with BackClear. When
	 * proUtils.HasNotes is false, nothing is written and only a toast is shown.
	 */
	public void saveCarmeraNotes(){  
		 if(proUtils.HasNotes){
			 
			 	String filename;
				SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
			    filename = date.format(System.currentTimeMillis());
			    Bitmap mbitmap=overlayBitmap(Showview.mBitmapBackground,Showview.mBitmap);
	 			SaveTofile.saveFile(filename, mbitmap);
	 			MediaStore.Images.Media.insertImage(getContentResolver(), mbitmap, filename, "this is a Photo");
	 			mbitmap.recycle();
	 			BackClear();
				
	 			 // The toast is posted to the current thread's looper and uses ctx, so it is shown
	 			 // after this call returns.
	 			 new Handler().post(new Runnable(){  
	 			 	public void run() {  
	 					Toast.makeText(YFSmartActivity.ctx,R.string.saveNotification, 
	 	 	  				     Toast.LENGTH_SHORT).show(); 
	 				      }  
	 	  			 });  
		 }else{
			 new Handler().post(new Runnable(){  
				 	public void run() {  
						Toast.makeText(YFSmartActivity.ctx,
								R.string.nullNotes, Toast.LENGTH_SHORT).show();  
				      }  
	  			 });  
		 }
	}  
	 
	/**
	 * Same as saveBitmapNotes(Runnable) with no follow-up action.
	 */
	public void saveBitmapNotes(){
		saveBitmapNotes(null);
	}

	/** As saveBitmapNotes(), then runs answered, when given, once the dialog is closed or at once when none is shown. */
	public void saveBitmapNotes(final Runnable answered){
		 // With no unsaved strokes, no dialog appears; the callback runs at once, after the toast
		 // is posted.
		 if(proUtils.HasNotes){
			 AlertDialog.Builder builder = new AlertDialog.Builder(YFSmartActivity.this);
			 builder.setMessage(R.string.savetitle);
			 AlertDialog dialog = builder.create();
		     View view = LayoutInflater.from(YFSmartActivity.this).inflate(R.layout.savename, null);
		     dialog.setView(view);
		     String ok = getResources().getString(R.string.ok);
		     String cancel = getResources().getString(R.string.cancel);
		     final EditText nameTxt=(EditText)view.findViewById(R.id.savefilename_edittext);
		     dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 // Without a device address nothing is saved, although the dialog still closes
					 // and the callback still runs.
					 if(mSelectDeviceAddress!=null){
						 String filename=nameTxt.getText().toString().trim();
						 // A blank name falls back to a yyyyMMddHHmmss timestamp.
						 if(filename.equals("")||filename==null){
							 SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
							 filename = simpleDate.format(System.currentTimeMillis());
						 }
						 Bitmap mbitmap=overlayBitmap(Showview.mBitmapBackground,Showview.mBitmap);
						 // A taken name gets the current time appended instead of replacing the
						 // old file; for example, "page" saved at 15:30:45 becomes "page153045".
						 boolean exist=SaveTofile.existFile(filename+".jpg");
						 if(exist){
							 SimpleDateFormat simpleDate = new SimpleDateFormat("HHmmss");
							 filename=filename+ simpleDate.format(System.currentTimeMillis());
						 }
						 SaveTofile.saveFile(filename, mbitmap);
						 final String notification= getResources().getString(R.string.saveNotification)+":"+filename+".jpg";
						 // The page is cleared only after the composite has been written, because
						 // BackClear replaces both bitmaps that overlayBitmap reads.
						 BackClear();
						 try{
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SaveTofile.dirPath()+filename+".jpg"))));
						 }catch(Exception e){}
						 new Handler().post(new Runnable(){  
							 	public void run() {  
							 		Toast.makeText(YFSmartActivity.ctx,notification   
							  				     , Toast.LENGTH_SHORT).show(); 
							      }  
						  });
					 }
				}
			});
		     
		     dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		     
		     // The dismiss listener fires for OK, Cancel and Back alike. The button's click
		     // handler is delivered before the dismissal, so on OK the note is saved and the page
		     // cleared before the callback runs.
		     if(answered!=null){
		    	 dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    		 public void onDismiss(DialogInterface d) {
		    			 answered.run();
		    		 }
		    	 });
		     }
		     dialog.show();
		 }else{
			 new Handler().post(new Runnable(){  
				 	public void run() {  
						Toast.makeText(YFSmartActivity.ctx,
								R.string.nullNotes, Toast.LENGTH_SHORT).show();  
				      }  
	  			 });  
			 if(answered!=null){
				 answered.run();
			 }
		 }
	}
	
	/**
	 * Toggles the background popup according to popupwindow.onBackpop. It also clears any transfer
	 * mode and sets width 2 on the shared paint, so drawing returns to a normal pen.
	 */
	View.OnClickListener backListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			chooseWidgetDismiss(2);
			
			if(!popupwindow.onBackpop){
				popupwindow.backpopup(YFSmartActivity.ctx);
			}else{
				popupwindow.closeBackpopup();
			}
			
			Showview.mPaint.setXfermode(null);	
			Showview.mPaint.setStrokeWidth(2);
		}  
	};
	
	/**
	 * Starts a blank page. The stroke bitmap is recycled and recreated empty at screen size, and
	 * the stored pen data list is replaced. The background is reloaded from the raw resource at
	 * proUtils.backBitmapPosition in imageAdapter.backId and stretched to the screen the same way
	 * as loaded notes. Because it reads resources through ctx, it must not run before initWidget.
	 */
	public static  void BackClear(){
		
    	if(Showview.mBitmap!=null&&!Showview.mBitmap.isRecycled()){
			Showview.mBitmap.recycle();
			Showview.mBitmap=null;
		}
		proUtils.penDataList=new ArrayList<>();
		Showview.mBitmap=Bitmap.createBitmap(maxWidth,maxHeight, Bitmap.Config.ARGB_4444);
	    Showview.mCanvas=new Canvas(Showview.mBitmap);
	    
	    InputStream inputStream = ctx.getResources().openRawResource(imageAdapter.backId[proUtils.backBitmapPosition]);
		Bitmap mbackbitmap = BitmapFactory.decodeStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
		}
		Matrix ma = new Matrix();
        float scaleX=maxWidth*1.0f / mbackbitmap.getWidth();
		float scaleY=maxHeight*1.0f / mbackbitmap.getHeight();
        ma.setScale(scaleX, scaleY);
        Showview.mBitmapBackground = Bitmap.createBitmap(mbackbitmap, 0, 0, mbackbitmap.getWidth(),mbackbitmap.getHeight(), ma, true);
        mbackbitmap.recycle();
    	proUtils.HasNotes=false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the file list in case notes were added or removed while the screen was in the
		// background.
		if (HorzScrollMain.fileAdapter != null) {
			HorzScrollMain.fileAdapter.notifyDataSetChanged();
		}
		System.out.println("bleview:" + bleView);
		proUtils.PauseDestory = false;
		proUtils.showPathAgain = false;

		
		System.out.println("YFLenMain onResume");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v(TAG, "onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onstop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing every popup and resetting its flags keeps stale popups off the screen when the
		// activity returns.
		chooseWidgetDismiss(0);
		System.out.println("YFLenMain onpause");
	}

	@Override
	protected void onDestroy() {
		// The pen is disconnected so the service does not keep delivering points to a destroyed
		// screen. PauseDestory tells other code that this screen is gone.
		super.onDestroy();
		reconnectTime=0;
		PenService impl = SmartPenApplication.getInstance()
				.getPenService();
		if (impl != null) {
			impl.disconnectDevice();
		}
		mSelectDeviceAddress=null;
		proUtils.PauseDestory=true;
	}
	
	/**
	 * Inflates the three pages and looks up every widget on them. bleView is the drawing surface
	 * on the middle page. ctx must be assigned before the notes adapter is created, because the
	 * adapter receives it.
	 */
	private void initWidget(){
		
		viewChild1=inflater.inflate(R.layout.horzevernote, null);
		viewChild2= inflater.inflate(R.layout.horznoteview, null);
		viewChild3= inflater.inflate(R.layout.horznoteright, null);
		bleView=(Showview) viewChild2.findViewById(R.id.showview);
		
		listview=(ListView)viewChild1.findViewById(R.id.fileList);
		noteListview=(ListView)viewChild3.findViewById(R.id.notelist);
		logButton=(ImageButton)viewChild1.findViewById(R.id.loginEvernote);
		emailButton=(ImageButton)viewChild1.findViewById(R.id.email);
		loadNotesButton=(ImageButton)viewChild2.findViewById(R.id.loadNotes);
		notesButton=(ImageButton)viewChild2.findViewById(R.id.notes_check);
		helpinfoButton=(ImageButton)viewChild1.findViewById(R.id.helpinfo);
		penButton=(ImageButton)viewChild2.findViewById(R.id.pen);
		backButton=(ImageButton)viewChild2.findViewById(R.id.back);
		penerase=(ImageButton)viewChild2.findViewById(R.id.penerase);
		colorButton=(ImageButton)viewChild2.findViewById(R.id.color);
		cameraButton=(ImageButton)viewChild2.findViewById(R.id.camera);
		logLayout=(RelativeLayout)viewChild1.findViewById(R.id.LoginOrout);
		topView =(RelativeLayout)viewChild2.findViewById(R.id.topview);
    	bottomView=(RelativeLayout)viewChild2.findViewById(R.id.bottomView);
    	penfocus=(RelativeLayout)viewChild2.findViewById(R.id.penfocus);
    	penerasefocus=(RelativeLayout)viewChild2.findViewById(R.id.penerasefocus);
    	backfocus=(RelativeLayout)viewChild2.findViewById(R.id.backfocus);
    	colorfocus=(RelativeLayout)viewChild2.findViewById(R.id.colorfocus);
    	eraseOrclear=(TextView)viewChild2.findViewById(R.id.penerase_text);
    	camerafocus=(RelativeLayout)viewChild2.findViewById(R.id.camerafocus);
    	savefocus=(RelativeLayout)viewChild2.findViewById(R.id.savefocus);
    	toolLinear=(LinearLayout)viewChild2.findViewById(R.id.toolLinear);
    	imageWithText=(ImageButton)viewChild2.findViewById(R.id.EverBack);
    	saveButton=(ImageButton)viewChild2.findViewById(R.id.saveButton);
    	
    	ctx=this;
    	noteAdapter=new NotesListAdapter(ctx);
    	noteListview.setAdapter(noteAdapter);
		
	}
	
	/**
	 * Back starts the exit confirmation instead of closing the screen directly. Every other key
	 * keeps its default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			backToSearch();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		
	}
	
	/**
	 * Switches between the drawing page at scroll 0 and the notes page at scroll maxWidth.
	 * check_notes holds the current side, so each tap goes the other way. The notes list is
	 * refreshed first so it shows files saved since the last visit.
	 */
	class NotesCheckListener implements View.OnClickListener{
		
		public void onClick(View v) {
			chooseWidgetDismiss(0);
			Showview.mPaint.setXfermode(null);	
			Showview.mPaint.setStrokeWidth(2);
			noteAdapter.notifyDataSetChanged();
			proUtils.scroll_left_Direction=false;
			if(!check_notes){
				scrollView.smoothScrollTo(maxWidth, 0);
			}else{
				scrollView.smoothScrollTo(0, 0);
				proUtils.ScrollOrNote=false;
			}
			check_notes=!check_notes?true:false;
		}  
	}
	
	/**
	 * The exit confirmation cannot be cancelled with Back. On OK, any unsaved strokes are saved
	 * automatically under a timestamp name, and the pen is disconnected before the activity
	 * finishes. Cancel does nothing.
	 */
	private void backToSearch(){
		AlertDialog.Builder builder = new AlertDialog.Builder(YFSmartActivity.this);
		builder .setTitle(R.string.exittitle).setMessage(R.string.quit).setCancelable(false);
		AlertDialog dialog= builder.create();
		
		String ok_str = getResources().getString(R.string.ok);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,ok_str,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(proUtils.HasNotes){
	 				SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
	 				filename = date.format(System.currentTimeMillis());
	 				Bitmap mbitmap=overlayBitmap(Showview.mBitmapBackground,Showview.mBitmap);
	 				SaveTofile.saveFile(filename, mbitmap);
	 				YFSmartActivity.currentFilepath=SaveTofile.dirPath()+filename;  
	 				BackClear();
	 			}
				reconnectTime=0;
				PenService impl = SmartPenApplication.getInstance()
						.getPenService();
				if (impl != null) {
					impl.disconnectDevice();
				}
				finish();
			}
		});
		
		String cancel_str = getResources().getString(R.string.cancel);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,cancel_str,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
	
    /**
     * Builds a screen-sized image with a white base, the background and then the strokes, both
     * drawn at the origin. Both bitmaps must be non-null. Strokes already recycled by BackClear
     * cannot be drawn here.
     */
    private static Bitmap overlayBitmap(Bitmap background,Bitmap strokes){  
    	Bitmap bitmap=Bitmap.createBitmap(maxWidth,maxHeight,Bitmap.Config.ARGB_4444);
    	Canvas mcanvs=new Canvas(bitmap); 
    	mcanvs.drawColor(Color.WHITE);
    	System.out.println("mx,"+maxHeight+","+maxHeight+","+background.getWidth()+","+background.getHeight()); 
    	mcanvs.drawBitmap(background, 0, 0, null);   
    	mcanvs.drawBitmap(strokes, 0, 0, null);
    	mcanvs.save( Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG); 
    	
    	mcanvs.restore(); 
    	return bitmap;
    }
    
    /**
     * Clears every tool highlight and closes every popup before acting on index. Index 0 also
     * resets all popup click flags. Indexes 1 to 6 highlight one tool instead: pen, background,
     * eraser, color, camera and save, in that order. Those indexes leave the flags alone, so the
     * toggling listeners can still see whether their popup was open. Any other value only clears.
     */
    public static void chooseWidgetDismiss(int index){
    	penfocus.setBackgroundResource(0);
    	penerasefocus.setBackgroundResource(0);
    	backfocus.setBackgroundResource(0);
    	colorfocus.setBackgroundResource(0);
    	camerafocus.setBackgroundResource(0);
    	savefocus.setBackgroundResource(0);
    	popupwindow.closeBackpopup();
    	popupwindow.closePenpopup();
    	popupwindow.closeColorpop();
    	popupwindow.closePenerasepop();
    	popupwindow.closePencamerapop();
    	switch(index){
    	case 0:  
    		proUtils.penCameraClick=false;proUtils.peneraseClick=false;
    		proUtils.colorClick=false;proUtils.penClick=false;
    		break;
    	case 1:
    		penfocus.setBackgroundResource(R.drawable.focous_press);
            break;
    	case 2:
    		backfocus.setBackgroundResource(R.drawable.focous_press);
    		break;
    	case 3:
    		penerasefocus.setBackgroundResource(R.drawable.focous_press);
    		break;
    	case 4:
    		colorfocus.setBackgroundResource(R.drawable.focous_press);
    		break;
    	case 5:
    		camerafocus.setBackgroundResource(R.drawable.focous_press);
    		break;
    	case 6:
    		savefocus.setBackgroundResource(R.drawable.focous_press);
    		break;
    	}
    	
    }
    
    /**
     * Only removes the highlights; popups and their click flags are left as they are.
     */
    public static void nullFocus(){
    	penfocus.setBackgroundResource(0);
    	penerasefocus.setBackgroundResource(0);
    	backfocus.setBackgroundResource(0);
    	colorfocus.setBackgroundResource(0);
    	camerafocus.setBackgroundResource(0);
    	savefocus.setBackgroundResource(0);
    }
    
	/**
	 * Toggles the scroller between half the screen width and the start. proUtils.ScrollOrNote
	 * holds which position comes next, and menuScrolled flips on each tap.
	 */
	class ScrollOnclickListener implements View.OnClickListener {
		private HorzScrollMain scroll;
		private View menu;

		public ScrollOnclickListener(HorzScrollMain scroll, View menu) {
			this.scroll = scroll;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			chooseWidgetDismiss(0);
			Showview.mPaint.setXfermode(null);
			Showview.mPaint.setStrokeWidth(2);
			proUtils.scroll_left_Direction=true;
			if(proUtils.ScrollOrNote){
				scrollView.smoothScrollTo(maxWidth / 2, 0);
				proUtils.ScrollOrNote=false;
			}else{
				scrollView.smoothScrollTo(0, 0);
				proUtils.ScrollOrNote=true;
			}
			proUtils.menuScrolled=!proUtils.menuScrolled?true:false;
	
		}
	}
	
	/**
	 * Acts as a toggle through proUtils.penClick. chooseWidgetDismiss(1) first closes every popup
	 * and highlights the pen. If the pen popup was already open, the highlight is then removed and
	 * the popup stays closed. For example, the first tap opens it and sets the flag; the second
	 * tap closes it and clears the flag.
	 */
	View.OnClickListener penListener = new View.OnClickListener() {
		
		public void onClick(View v) {

			chooseWidgetDismiss(1);
			Showview.mPaint.setXfermode(null);	
			Showview.mPaint.setStrokeWidth(2);
				if(!proUtils.penClick){
	 				popupwindow.penpopup(YFSmartActivity.ctx);
				}else{
					penfocus.setBackgroundResource(0);
					popupwindow.closePenpopup();
				}
				proUtils.penClick= !proUtils.penClick?true:false;
		}  
	};
	
	/**
	 * Same toggle as the pen button, driven by proUtils.peneraseClick. The paint is not reset
	 * here, so the eraser popup can change it.
	 */
	View.OnClickListener peneraseListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			chooseWidgetDismiss(3);  
			
			if(!proUtils.peneraseClick){
				popupwindow.penerasepopup(YFSmartActivity.ctx);
			}else{
				penerasefocus.setBackgroundResource(0);
				popupwindow.closePenerasepop();
			}
			proUtils.peneraseClick= !proUtils.peneraseClick?true:false;
		}  
	}; 
	
	/**
	 * Same toggle as the pen button, driven by proUtils.colorClick. When the paint was in a
	 * transfer mode, its width is reset to 2 before that mode is cleared.
	 */
	View.OnClickListener colorListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			chooseWidgetDismiss(4);
			if(!proUtils.colorClick){
				popupwindow.colorpopup(YFSmartActivity.ctx,colorButton);
			}else{
				colorfocus.setBackgroundResource(0);
				popupwindow.closeColorpop();
			}
			if(Showview.mPaint.getXfermode()!=null){
				Showview.mPaint.setStrokeWidth(2);
			}
			proUtils.colorClick= !proUtils.colorClick?true:false;
			Showview.mPaint.setXfermode(null);
		}  
	};
	
	/**
	 * Toggles the camera popup through proUtils.penCameraClick and returns the paint to a normal
	 * pen.
	 */
	View.OnClickListener cameraListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			chooseWidgetDismiss(5);
			if(!proUtils.penCameraClick){
				popupwindow.pencamerapopup(YFSmartActivity.ctx);
			}else{
				camerafocus.setBackgroundResource(0);
				popupwindow.closeColorpop();
			}
			proUtils.penCameraClick= !proUtils.penCameraClick?true:false;
			Showview.mPaint.setXfermode(null);	
			Showview.mPaint.setStrokeWidth(2);
		}  
	};
	
	/**
	 * Highlights the save tool and shows the save dialog without a follow-up action.
	 */
	View.OnClickListener saveListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			chooseWidgetDismiss(6);
			Showview.mPaint.setXfermode(null);	
			Showview.mPaint.setStrokeWidth(2);
			saveBitmapNotes();

		}  
	};

	/**
	 * When width and height are both set, a bounds-only pass reads the image size first. That size
	 * is then used to choose a sample size, so a large photo is decoded already reduced. Otherwise
	 * opts stays null and the file is decoded at full size. The result is null when the file
	 * cannot be decoded.
	 */
	private Bitmap DecodeBitmap(String imagePath){
		BitmapFactory.Options opts=null; 
		if(width>0&&height>0){
			opts = new BitmapFactory.Options(); 
			opts.inJustDecodeBounds = true; 
			BitmapFactory.decodeFile(imagePath, opts); 
			
			final int minSideLength=Math.min(width, height); 
    		opts.inSampleSize=computeSampleSize(opts,minSideLength,width*height); 
    		opts.inJustDecodeBounds = false;  
    		opts.inInputShareable = true; 
    		opts.inPurgeable = true;
		}
		return BitmapFactory.decodeFile(imagePath,opts);
	}
	
	/**
	 * Rounds the initial estimate up to a power of two when it is 8 or less, and up to a multiple
	 * of 8 above that. For example, 3 becomes 4, 8 stays 8, and 10 becomes 16.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels);  
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1; 
            while (roundedSize < initialSize) {
                roundedSize <<= 1; 
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8; 
        }
        return roundedSize;
    }
	
	/**
	 * An argument of -1 means no limit of that kind. lowerBound is the smallest factor that keeps
	 * the pixel count within the limit, and upperBound the largest that keeps both sides at least
	 * minSideLength. For example, a 4000×3000 image with limits 600 and 480000 gives lowerBound
	 * ceil(sqrt(25)) = 5 and upperBound min(6, 5) = 5, so 5 is returned, which computeSampleSize
	 * rounds to 8.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) { 
        double w = options.outWidth; 
        double h = options.outHeight; 
        int lowerBound = (maxNumOfPixels == -1) ? 1: (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels)); 
        int upperBound = (minSideLength == -1) ? 128: (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength)); 
        if (upperBound < lowerBound) { 
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
	
	/**
	 * Hides the top and bottom toolbars.
	 */
	public static void DismissToolLayout(){
		topView.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the top and bottom toolbars again.
	 */
	public static void DisplayToolLayout(){
		topView.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.VISIBLE);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("aa", "requestCode " + requestCode);
		// Request 0 reads a photo from a fixed camera path, and request 2 reads an image picked
		// through a content URI. Both become the page background.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				System.gc();
					Log.d("aa", "Activity.RESULT_OK "+requestCode);
					String path="/mnt/sdcard/iNoteCamera.jpg";
					Bitmap mbitmap=DecodeBitmap(path);
					
					if(mbitmap!=null){
						int x = mbitmap.getWidth();
						int y = mbitmap.getHeight();
						Matrix matrix = new Matrix();
						
						float scaleX=0.0f,scaleY=0.0f;
						// A portrait image is stretched to the screen. A landscape image is scaled
						// with the axes swapped and then turned 90 degrees. For example, 2000×1000
						// on a 1080×1920 display scales by 0.96 and 1.08 to 1920×1080, then
						// rotates to 1080×1920.
						if(x<=y){
							scaleX=(float) (maxWidth*1.0/mbitmap.getWidth());
				        	scaleY=(float) (maxHeight*1.0/mbitmap.getHeight());
						}else{
							scaleX=(float) (maxHeight*1.0/mbitmap.getWidth());
				        	scaleY=(float) (maxWidth*1.0/mbitmap.getHeight());
						}
						
						matrix.postScale(scaleX, scaleY);
						mbitmap = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(),mbitmap.getHeight(), matrix, true);
				
						if(x>y){
							Matrix matrix_rotate = new Matrix(); 
							matrix_rotate.setRotate(90);
							mbitmap = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(),mbitmap.getHeight(), matrix_rotate, true);
						}
						
						// The background becomes a separate copy, so the working bitmap can be
						// recycled right after.
						Showview.mBitmapBackground = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(), mbitmap.getHeight(), null, true);
						mbitmap.recycle();
					}
				}
			} else if (requestCode == 2) {
			if (data == null) {
				new Handler().post(new Runnable() {
					public void run() {
						Toast.makeText(YFSmartActivity.this, R.string.nouri,
								Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			Uri uri = data.getData();
			System.out.println("uri:" + uri.getPath());
			// URIs whose path contains "http" are refused with a toast, since only local images
			// are loaded.
			if(uri.getPath().contains("http")){
				new Handler().post(new Runnable() {
					public void run() {
						Toast.makeText(YFSmartActivity.this, R.string.httpuri,
								Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			ContentResolver cr = YFSmartActivity.this.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				String path = changeUriToPath(uri);
				System.out.println("picPath:" + path);
				Bitmap mbitmap = DecodeBitmap(path);
				System.out.println(mbitmap);
				
				if (mbitmap != null) {
					int x = mbitmap.getWidth();
					int y = mbitmap.getHeight();
					Matrix matrix = new Matrix();
					
					float scaleX=0.0f,scaleY=0.0f;
					if(x<=y){
						scaleX=(float) (maxWidth*1.0/mbitmap.getWidth());
			        	scaleY=(float) (maxHeight*1.0/mbitmap.getHeight());
					}else{
						scaleX=(float) (maxHeight*1.0/mbitmap.getWidth());
			        	scaleY=(float) (maxWidth*1.0/mbitmap.getHeight());
					}
					matrix.postScale(scaleX, scaleY);
					mbitmap = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(),mbitmap.getHeight(), matrix, true);
					
					if(x>y){
						Matrix matrix_rotate = new Matrix(); 
						matrix_rotate.setRotate(90);
						mbitmap = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(),mbitmap.getHeight(), matrix_rotate, true);
					}
					
					// The picked image is stored as an immutable RGB_565 copy, unlike the camera
					// path above, which keeps the decoded configuration.
					Showview.mBitmapBackground = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(), mbitmap.getHeight(), null, true).copy(Bitmap.Config.RGB_565, false);
					mbitmap.recycle();
					cursor.close();
				} else {
					cursor.close();
					return;
				}
			}
		}
	}
	
	/**
	 * Looks up the file path behind a media URI through its DATA column. managedQuery leaves the
	 * cursor under the activity's management. The cursor is moved to the first row without
	 * checking, so the URI must match a row.
	 */
	private String changeUriToPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualImageCursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualImageCursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualImageCursor.moveToFirst();
		return actualImageCursor.getString(actual_image_column_index);
	}
	
	/**
	 * Removes every file below path, recursing into subdirectories, but leaves the directories
	 * themselves in place. A null or empty path returns at once.
	 */
	private void deleteFiles(String path) {
		if (path == null || path.equals("")) return;
			File file = new File(path);
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();   
					// Delete each child recursively
					for (int i = 0; i < files.length; i++) {
						String childPath = files[i].getAbsolutePath();
						deleteFiles(childPath);
						}
					} else {
					file.delete();
				}
			}
	}	   
}
