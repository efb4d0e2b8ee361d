package cz.evsalin.anna2.tupozrakost.omalovanky;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cz.evsalin.anna2.R;
import cz.evsalin.anna2.tridy.MultisampleConfigChooser;
import cz.evsalin.anna2.tridy.Stat;

import java.util.ArrayList;
import java.util.List;

/*
 * Třída kterou definujeme jako contentView dané aktivity. Ta je zároveň i View
 * které přijímá dotyky.
 * 
 */
public class MrizkaContentView extends GLSurfaceView {


	float lastX;
	float lastY;
	long timeOfTouchDown;
	List<String> choicePaterns = new ArrayList<String>();
	int curentPaternn = 0;
	boolean withPatern = true;
	private Handler handler = new Handler();


	private Runnable runnable = new Runnable(){
	     public void run() {
			
			showDialog();
	     }
	};
	
	ClasicDrowingActivity activity;

	List<String> paterns;

	private MrizkaRenderer r;

	String svg;
	
	int obtiznost;
	boolean automat;
	boolean bezCAM;


	public MrizkaContentView(ClasicDrowingActivity activity) {
		super(activity);
		this.activity = activity;
		// Vytvoření OpenGl kontextu
		setEGLContextClientVersion(2);

		// Nastavení multi sampling
		setEGLConfigChooser(new MultisampleConfigChooser());
		// Vytvoření instance rendereru, který bude kreslit do this aktiity
		
		SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(activity);

		this.paterns = activity.getIntent().getStringArrayListExtra("paterns");
		
	

		// ArrayList.addAll throws if the "choicePaterns" extra is missing.
		choicePaterns.addAll(activity.getIntent().getStringArrayListExtra(
				"choicePaterns"));

		withPatern = activity.getIntent().getBooleanExtra("withPatern", true);

		this.svg = Stat.stringFromResourceRawSvg(activity, nextPatern());
		obtiznost= pref.getInt("dificulty", 0);
		automat= pref.getBoolean("automaticCAM", true);
		bezCAM= pref.getBoolean("turnCAMoff", false);
		activity.setCamHiden(bezCAM);
		r = new MrizkaRenderer(this, svg, obtiznost, automat, withPatern, bezCAM, pref);
		setRenderer(r);

	}

	private String nextPatern() {
		if (choicePaterns.isEmpty()) {
			int item = (int) (Math.random() * paterns.size());
			return (paterns.get(item));
		} else {
			// The modulo comes before the increment, so chosen patterns cycle in order: with 3
			// entries, items 0, 1, 2, 0, ... are returned. When choicePaterns is empty, a random
			// entry of paterns is used, so paterns must not be empty then.
			curentPaternn = curentPaternn % choicePaterns.size();
			curentPaternn++;
			return (choicePaterns.get(curentPaternn - 1));
		}
	}

	/**
	 * metoda která je volaná z renderu v případě že uživatel dokončil danný obázek.
	 */
	public void showCompleteDialog() {

	   String newSvg= Stat.stringFromResourceRawSvg(activity, nextPatern());
	   
	   r.setNewPatern(newSvg);
		
	}
	
	/**
	 * Zobrazí dialog přes handler.
	 */
	
	public void showTimeWarning() {
		handler.removeCallbacks(runnable);
	
		handler.post(new Runnable() {
			
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(R.string.obrazek_dokoncen);
				Log.v("dialog", "show");
				builder.create();
				builder.show();
				
			}
		});
	}
	
	/**
	 * Show dialog
	 */
	private void showDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(R.string.obrazek_dokoncen);
		Log.v("dialog", "show");
		builder.create();
		builder.show();
	}

	/*
	 * V javě si vykreslení a zpracování dotyků probíhá oddělně. Nicméně chceme
	 * aby tím renderovátkem byla jedna součást. Proto tu stále posíláme body
	 * ruznym threadum.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Požadavek na vlakno renderu.

		final float x2 = event.getX();
		final float y2 = event.getY();

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The renderer keeps only the latest point, so each point is handed over on the GL
			// thread together with the insertLine that reads it.
			queueEvent(new Runnable() {
				public void run() {
					r.insertPointLine(x2, y2, false, false);
					r.insertLine();
				}
			});

		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX= event.getX();
			lastY= event.getY();
			timeOfTouchDown= System.currentTimeMillis();
			
			queueEvent(new Runnable() {
				public void run() {
					r.insertPointLine(x2, y2, true, false);
					r.insertLine();
				}
			});

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			
			// Krátký dotyk: kontrola ovládacích prvků
			long now= System.currentTimeMillis();
			// A touch shorter than 300 ms also counts as a tap on the controls, using the
			// touch-down position. The stroke is still closed below in either case.
			if (now - timeOfTouchDown < 300) {

				float ratio = (float) getWidth() / getHeight();
				// Converts the touch-down pixel to GL units with y pointing up: x spans
				// -ratio..ratio and y spans -1..1. For example, on a 1000x500 view (ratio 2),
				// lastX 1000 gives x = (1000/500 - 1) * 2 = 2.
				float x = lastX / (float) ((double) getWidth() / 2) - 1f;
				x = x * ratio;
				float y = lastY
						/ (float) ((double) getHeight() / 2) - 1f;
				y = y * -1;

				// Button i is hit when y is between 0.8-0.2i and 0.9-0.2i, e.g. 0.6..0.7 for i =
				// 1. The loop stops at the first match.
				if (x > ratio - 0.2f && x < ratio - 0.1f) {

					for (int i = 0; i < r.numberOfButtons(); i++) {
						float py = 0.9f;
						if (y < py - i * 0.2f && y > py - i * 0.2f - 0.1f) {
							r.setColorButtonClick(i);
							
							break;
						}
					}
				}

				// This x is not negated, while the renderer negates x. So this left-edge region
				// matches the info button the renderer draws at ratio-0.25..ratio-0.05.
				if (x < -ratio + 0.25f && x > -ratio + 0.05f) {
					if (y < 0.95f && y > 0.75f) {

						// Queued to the GL thread, where the renderer calls back into
						// showCompleteDialog and a new pattern is loaded.
						queueEvent(new Runnable() {
							public void run() {
								r.setShowCompleteDialogue();

							}
						});
					}
				}

			}
			
			queueEvent(new Runnable() {
				public void run() {
					r.insertPointLine(x2, y2, false, true);
					r.insertLine();
				}
			});

		}

		// Every event is consumed so that the MOVE and UP events of the gesture keep arriving.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Stores the precision before the GL thread is paused.
		r.savePrecizion();
		super.onPause();
	}
}
