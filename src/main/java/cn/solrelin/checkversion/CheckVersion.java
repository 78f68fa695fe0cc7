/*
 * Checks with a remote service for an app update or a promotion and shows the result in the host
 * Activity. Check() returns at once when there is no connected network. Otherwise a background
 * thread builds a request URL from a hashed device identifier, the manifest app key, the version
 * code and the language. loadData() SAX-parses the XML reply into updateItem and promotionItem and
 * then always posts MSG_SHOW_DIALOG to mHandler. On the thread that owns mHandler, the handler
 * shows an update dialog, a promotion dialog, or an animated WebView overlay; a close tap posts
 * MSG_DISMISS_DIALOG, whose exit animation ends by destroying the WebView and clearing the
 * overlay.
 */
package cn.solrelin.checkversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CheckVersion {
	/**
	 * The promotion WebView; it is created by the handler and destroyed by mAnimListener or by
	 * clearPromotion().
	 */
	private WebView web;
	private Context mContext;
	/**
	 * The overlay container added to the Activity once the promotion HTML has loaded; the dismiss
	 * animation runs on it.
	 */
	private RelativeLayout layoutParent;
	private FrameLayout.LayoutParams params;
	private AlertDialog dialog;
	private UpdateItem updateItem;
	private PromotionItem promotionItem;
	private String sKey;
	private String sPositiveText;
	private String sNegativeText;
	private Animation anim, animDismiss;
	private LinearLayout.LayoutParams paramsClose;
	/**
	 * iPromotion holds the display mode of the current promotion and is read later by the dismiss
	 * branch and by mClick; iScreenWidth is in pixels and is used to centre the overlay
	 * horizontally.
	 */
	private int iPromotion, iScreenWidth;
	private boolean bDebug;
	/**
	 * Screen density, used to turn the server's width, height and offsets from dp into pixels.
	 */
	private float fDensity;

	private static final String CHECK_VERSION_TAG = "CHECK_VERSION";
	/**
	 * Format arguments in order are the debug segment, device UUID, app key, version code and
	 * language; with debug off the path reads ver/<uuid>/<key>/<version>/<language>.
	 */
	private static final String URL_CHECK = "http://dc.vendor.example/ver%s%s/%s/%d/%s";
	/**
	 * Status values match updateItem.getStatus() and also index the debug message array in the
	 * handler.
	 */
	private static final int STATUS_NO_UPDATE = 0;
	private static final int STATUS_UPDATE = 1;
	private static final int STATUS_PROMOTION = 2;
	private static final int MSG_SHOW_DIALOG = 1000;
	private static final int MSG_DISMISS_DIALOG = 1001;
	private static final int ANIM_DURATION = 500; 
	/**
	 * Display modes come from updateItem.getDisplay(); each non-default mode picks its own layout
	 * and its own entry and exit animations in the handler.
	 */
	private static final int PROMOTION_FILL = 1;
	private static final int PROMOTION_DEFAULT = 2;
	private static final int PROMOTION_TOP_DOWN = 3;
	private static final int PROMOTION_BOTTOM_UP = 4;
	private static final int PROMOTION_CHANGE_TOP = 5;
	private static final int PROMOTION_CHANGE_BOTTOM = 6;
	private static final int PROMOTION_CENTER_TO_BOTTOM = 7;
	private static final int PROMOTION_FLOAT = 8;
	/**
	 * Button tags that let the shared mClick listener tell the close button from the ad surface.
	 */
	private static final int BTN_TAG_CLOSE = 0;
	private static final int BTN_TAG_AD = 1;
	
	/**
	 * The context must be an Activity, because it is cast to Activity here and again in the
	 * handler. The key and debug flag come from the application's manifest meta-data; if the
	 * package lookup fails they stay null and false.
	 */
	public CheckVersion(Context context) {
		mContext = context;
		try {
			ApplicationInfo data = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			sKey = data.metaData.getString("appKey");
			bDebug = data.metaData.getBoolean("debug");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		fDensity = context.getResources().getDisplayMetrics().density;
		iScreenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		
	}

	/**
	 * Returns without any request when no active network is connected; otherwise the network
	 * request and parsing run on a new thread, so that work stays off the calling thread.
	 */
	public void Check() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Log.v(CHECK_VERSION_TAG, "connect error!!");
			return;
		}

		Thread versionThread = new Thread() {
			public void run() {
				// The dialog button labels follow the default locale's language code, with English
				// for any language other than zh or ja; the same code is also sent as the URL's
				// last segment.
				String sLanguage = Locale.getDefault().getLanguage();
				if (sLanguage.equals("zh")) {
					sPositiveText = "确定";
					sNegativeText = "取消";
				} else if (sLanguage.equals("ja")) {
					sPositiveText = "はい";
					sNegativeText = "キャンセル";
				} else {
					sPositiveText = "Yes";
					sNegativeText = "Cancel";
				}

				// Device identifier built from the device id, SIM serial and Android id
				final TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				final String tmDevice, tmSerial, androidId;
				final String sPhoneID;
				// Concatenating with "" turns a null result into the text "null", so hashCode()
				// below never sees a null.
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
				androidId = ""
						+ Settings.Secure.getString(mContext
								.getContentResolver(),
								Settings.Secure.ANDROID_ID);
				// The high 64 bits are the Android id hash, sign-extended. The low 64 bits put the
				// device id hash in the upper 32 bits and the SIM serial hash in the lower 32.
				// Masking with 0xffffffffL stops a negative serial hash from sign-extending over
				// the upper half: a hash of -1 becomes 0x00000000FFFFFFFF instead of all ones.
				UUID deviceUuid = new UUID(androidId.hashCode(),
						((long) tmDevice.hashCode() << 32)
								| (tmSerial.hashCode() & 0xffffffffL));
				sPhoneID = deviceUuid.toString();

				// Stays 0 when the package lookup fails, and 0 is then sent to the server.
				int iCurVersion = 0;
				try {
					iCurVersion = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionCode;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				String sDebug;
				if(bDebug){
					sDebug = "/debug/";
				}else{
					sDebug = "/";
				}
				String sURL = String.format(URL_CHECK, sDebug, sPhoneID, sKey,iCurVersion,
						sLanguage);
				loadData(sURL);
			}
		};
		versionThread.start();

	}

	/**
	 * Positive button of the update dialog: it opens the update item's link with ACTION_VIEW.
	 */
	private DialogInterface.OnClickListener mDialogClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(updateItem.getLink()));
			mContext.startActivity(intent);
		}
	};

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs CheckVersion; the UI work below relies on that being the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_DIALOG) {
				
				// loadData posts this message even when fetching or parsing failed, so a null item
				// means there is nothing to show.
				if (updateItem == null) {
					Log.v(CHECK_VERSION_TAG, "get version info failed!!");
				} else {
					int iStatus = updateItem.getStatus();
					if(bDebug){
						String arrMessage[] = { "无更新", "有更新", "有推荐" };
						Log.v(CHECK_VERSION_TAG, arrMessage[iStatus]);
					}
					
					switch (iStatus) {
					case STATUS_NO_UPDATE:
						break;
					case STATUS_UPDATE:
						if (!((Activity) mContext).isFinishing()) {
							AlertDialog.Builder updateDialog = new AlertDialog.Builder(
									mContext);
							// The title is set as the message first; a non-blank description
							// replaces it, because the second setMessage call wins.
							updateDialog.setMessage(Html.fromHtml(updateItem
									.getTitle()));
							if (updateItem.getDescription() != null
									&& !updateItem.getDescription().trim()
											.equals("")) {
								updateDialog.setMessage(Html
										.fromHtml(updateItem.getDescription()));
							}
							updateDialog.setPositiveButton(sPositiveText,
									mDialogClick);
							updateDialog.setNegativeButton(sNegativeText, null);
							updateDialog.show();
						}

						break;
					case STATUS_PROMOTION:
						iPromotion = updateItem.getDisplay();
						
						if(bDebug)
							Log.v(CHECK_VERSION_TAG,"推荐形式--- "+iPromotion);
						
						// The default mode shows a plain dialog whose only content is a button
						// tagged as the ad; clicking it cancels this dialog in mClick before
						// opening the link.
						if(iPromotion == PROMOTION_DEFAULT){
							Button btnPromotion = new Button(mContext);
							btnPromotion.setText(promotionItem.getTitle());
							btnPromotion.setTag(BTN_TAG_AD);
							btnPromotion.setOnClickListener(mClick);
							
							AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
							alert.setTitle(Html.fromHtml(updateItem.getTitle()));
							alert.setView(btnPromotion);
							alert.setNegativeButton(sNegativeText,null);
							dialog = alert.create();
							
							if(!((Activity)mContext).isFinishing()){
								dialog.show();
							}
							
						}else{
							final String sAdData = promotionItem.getDescription();
							layoutParent = new RelativeLayout(mContext);
							layoutParent.setBackgroundColor(Color.TRANSPARENT);
	
							// The WebView uses the application context, while the overlay and
							// buttons use the Activity context.
							web = new WebView(mContext.getApplicationContext());
							web.clearCache(true);
							web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
							WebSettings webSettings = web.getSettings();
							webSettings.setJavaScriptEnabled(true);
							webSettings.setSupportZoom(false);
							web.loadDataWithBaseURL("", sAdData, "text/html", "utf-8",
									"");
							web.setBackgroundColor(Color.TRANSPARENT);
							// Overlay size in pixels: a 300 x 250 dp promotion at density 2 gives
							// 600 x 500.
							params = new FrameLayout.LayoutParams(
									(int) (promotionItem.getWidth() * fDensity),
									(int) (promotionItem.getHeight() * fDensity));
	
							if (bDebug) {
								Log.v(CHECK_VERSION_TAG, "Promotion Data = "
										+ sAdData);
								Log.v(CHECK_VERSION_TAG, "Width="
										+ promotionItem.getWidth() + "----height="
										+ promotionItem.getHeight());
							}
	
							paramsClose = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// The close button is right-aligned; some modes also push it down by a
							// top margin.
							paramsClose.gravity = Gravity.RIGHT;
	
							switch (iPromotion) {
	
							case PROMOTION_FILL:
								anim = new ScaleAnimation(0f, 1.0F, 0f, 1.0F,
										Animation.RELATIVE_TO_SELF, 0.5F,
										Animation.RELATIVE_TO_SELF, 0.5F);
								anim.setInterpolator(AnimationUtils.loadInterpolator(
										mContext, android.R.anim.bounce_interpolator));
								break;
	
							case PROMOTION_TOP_DOWN:
								// The top margin is the promotion height minus 30, scaled to
								// pixels: height 250 at density 2 gives 440 px.
								paramsClose.topMargin = (int) ((promotionItem
										.getHeight() - 30) * fDensity);
								anim = new TranslateAnimation(
										Animation.RELATIVE_TO_PARENT, 0,
										Animation.RELATIVE_TO_PARENT, 0,
										Animation.RELATIVE_TO_SELF, -1,
										Animation.RELATIVE_TO_SELF, 0);
								break;
	
							case PROMOTION_BOTTOM_UP:
								// Centres the overlay horizontally: a 1080 px screen with a 300 dp
								// width at density 2 gives (1080 - 600) / 2 = 240 px.
								params.leftMargin = (int) ((iScreenWidth - promotionItem
										.getWidth() * fDensity) / 2f);
								anim = new TranslateAnimation(
										Animation.RELATIVE_TO_PARENT, 0,
										Animation.RELATIVE_TO_PARENT, 0,
										Animation.RELATIVE_TO_SELF, 1f,
										Animation.RELATIVE_TO_SELF, 0);
								break;
	
							case PROMOTION_CHANGE_TOP:
								paramsClose.topMargin = (int) ((promotionItem
										.getHeight() - 30) * fDensity);
								anim = new AlphaAnimation(0f, 1f);
								break;
	
							case PROMOTION_CHANGE_BOTTOM:
								params.leftMargin = (int) ((iScreenWidth - promotionItem
										.getWidth() * fDensity) / 2f);
								anim = new AlphaAnimation(0f, 1f);
								break;
	
							case PROMOTION_CENTER_TO_BOTTOM:
								params.leftMargin = (int) ((iScreenWidth - promotionItem
										.getWidth() * fDensity) / 2f);
								anim = new AnimationSet(false);
								TranslateAnimation translate = new TranslateAnimation(
										Animation.RELATIVE_TO_PARENT, 0,
										Animation.RELATIVE_TO_PARENT, 0,
										Animation.RELATIVE_TO_PARENT, -0.5F,
										Animation.RELATIVE_TO_SELF, 0);
								AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
								((AnimationSet) anim).addAnimation(translate);
								((AnimationSet) anim).addAnimation(alpha);
								break;
	
							case PROMOTION_FLOAT:
								// The floating mode makes the overlay fill the parent; the WebView
								// is positioned inside it later by the server's x and y values.
								params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT);
								if (bDebug)
									Log.v(CHECK_VERSION_TAG, "x=" + promotionItem.getX()
											+ "---y=" + promotionItem.getY());
								break;
							}
	
							// Fill-after keeps the overlay at the animation's end state, fully
							// visible and in place, once the entry animation finishes.
							if (anim != null) {
								anim.setDuration(ANIM_DURATION);
								anim.setFillAfter(true);
							} else {
								if (bDebug)
									Log.v(CHECK_VERSION_TAG, "animation == null");
							}
	
							web.setWebViewClient(new WebViewClient() {
								public void onPageFinished(WebView view, String url) {
	
									// Views are attached only after the HTML finishes loading, and
									// only while the Activity is not finishing.
									if (!((Activity) mContext).isFinishing()) {
										// A front button laid over the WebView at the promotion's
										// size takes taps on the ad and opens its link through
										// mClick.
										FrontButton btnFront = new FrontButton(
												mContext);
										btnFront.setTag(BTN_TAG_AD);
										btnFront.setOnClickListener(mClick);
										if (iPromotion != PROMOTION_FLOAT) {
											CloseButton btnClose = new CloseButton(
													mContext);
											btnClose.setTag(BTN_TAG_CLOSE);
											btnClose.setOnClickListener(mClick);
											RelativeLayout.LayoutParams paramsFront = new RelativeLayout.LayoutParams(
													(int) (promotionItem.getWidth() * fDensity),
													(int) (promotionItem.getHeight() * fDensity));
											LinearLayout layout = new LinearLayout(
													mContext);
											layout.setOrientation(LinearLayout.VERTICAL);
											layout.addView(btnClose, paramsClose);
											layoutParent.addView(web, params);
											web.addView(btnFront, paramsFront);
											web.addView(layout, paramsFront);
										} else {
											RelativeLayout.LayoutParams paramsFront = new RelativeLayout.LayoutParams(
													(int) (promotionItem.getWidth() * fDensity),
													(int) (promotionItem.getHeight() * fDensity));
											RelativeLayout.LayoutParams paramsWeb = new RelativeLayout.LayoutParams(
													(int) (promotionItem.getWidth() * fDensity),
													(int) (promotionItem.getHeight() * fDensity));
											// These margins use the server's x and y values as
											// given, without density scaling.
											paramsWeb.leftMargin = promotionItem
													.getX();
											paramsWeb.topMargin = promotionItem
													.getY();
											layoutParent.addView(web, paramsWeb);
											web.addView(btnFront, paramsFront);
										}
	
										((Activity) mContext).addContentView(layoutParent,
												params);
										if (bDebug)
											Log.v(CHECK_VERSION_TAG, "add content view");
	
										if (anim != null) {
											layoutParent.startAnimation(anim);
										}
									}
								}
							});
						}
	
						break;
					}
				}

			} else if (msg.what == MSG_DISMISS_DIALOG) {
				// Picks an exit animation that reverses the entry for the same mode.
				// PROMOTION_FLOAT and PROMOTION_DEFAULT have no case here, so this switch leaves
				// animDismiss unchanged for them.
				switch (iPromotion) {
				case PROMOTION_FILL:
					animDismiss = new ScaleAnimation(1.0F, 0f, 1.0F, 0F,
							Animation.RELATIVE_TO_SELF, 0.5F,
							Animation.RELATIVE_TO_SELF, 0.5F);
					break;

				case PROMOTION_TOP_DOWN:
					animDismiss = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, -1);
					break;
				case PROMOTION_BOTTOM_UP:
					animDismiss = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1f);
					break;
				case PROMOTION_CHANGE_BOTTOM:
				case PROMOTION_CHANGE_TOP:
					animDismiss = new AlphaAnimation(1f, 0f);
					break;
				case PROMOTION_CENTER_TO_BOTTOM:
					animDismiss = new AnimationSet(false);
					TranslateAnimation translate = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1f);
					AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
					((AnimationSet) animDismiss).addAnimation(translate);
					((AnimationSet) animDismiss).addAnimation(alpha);
					break;
				}

				// The listener finishes the teardown, so the overlay stays visible until the exit
				// animation ends.
				if (animDismiss != null) {
					animDismiss.setDuration(ANIM_DURATION);
					animDismiss.setAnimationListener(mAnimListener);
					animDismiss.setFillAfter(true);
					layoutParent.startAnimation(animDismiss);
				}
			}
		}

	};

	/**
	 * When the exit animation ends, the WebView is destroyed and the overlay's children are
	 * removed; the empty overlay stays attached to the Activity.
	 */
	private AnimationListener mAnimListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if(web != null){
				web.destroy();
			}
			layoutParent.removeAllViews();
		}
	};

	private OnClickListener mClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag was set as an int, autoboxed to Integer, and is unboxed here.
			int iTag = (Integer) v.getTag();
			if (iTag == BTN_TAG_CLOSE) {
				// Closing goes through the handler, so the dismiss animation is built and started
				// in handleMessage.
				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
			} else if (iTag == BTN_TAG_AD) {
				if(iPromotion == PROMOTION_DEFAULT && dialog != null){
					dialog.cancel();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(promotionItem.getLink()));
				if (bDebug)
					Log.v(CHECK_VERSION_TAG, "click link=" + promotionItem.getLink());
				mContext.startActivity(intent);
				
			}
		}
	};

	/**
	 * Runs on the background thread. It writes the parsed items into shared fields, and the
	 * handler reads them after the posted message.
	 */
	private void loadData(String sURL) {
		if (bDebug)
			Log.v(CHECK_VERSION_TAG, "surl= " + sURL);
		XMLReader xmlReader;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			xmlReader = parser.getXMLReader();
			// Never resolve external entities from the downloaded document
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			RssKeywordParser handler = new RssKeywordParser();
			xmlReader.setContentHandler(handler);
			InputSource source = new InputSource(new URL(sURL).openStream());
			xmlReader.parse(source);

			updateItem = handler.getUpdateInfo();
			// Only the first promotion in the parsed list is kept.
			promotionItem = handler.getArrPromotion().get(0);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Sent in finally, so the handler runs whether parsing succeeded or threw one of the
			// caught exceptions.
			mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
		}
	}
	
	/**
	 * Destroys the promotion WebView if one was created; it does not detach layoutParent from the
	 * Activity.
	 */
	public void clearPromotion(){
		if(web != null){
			web.destroy();
		}
	}

}
