package cz.evsalin.anna2.tupozrakost.omalovanky;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import cz.evsalin.anna2.App;
import cz.evsalin.anna2.tridy.BackgroundTimer;
import cz.evsalin.anna2.tridy.CirkleForChoosingColor;
import cz.evsalin.anna2.tridy.Databaze;
import cz.evsalin.anna2.tridy.MrizkaObjekt;
import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tridy.objekty.Cara;
import cz.evsalin.anna2.tridy.objekty.Ctverec;
import cz.evsalin.anna2.tridy.objekty.Ctverec2;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MrizkaRenderer implements GLSurfaceView.Renderer {

	private static final String TAG = "MyGLRenderer";

	/**
	 * Objekt sachovnice / pozadí
	 */
	private MrizkaObjekt sachovnice;
	/**
	 * Další pozadí použité při výměně.
	 */
	private MrizkaObjekt sachovnice2;
	/**
	 * Tlačítko zobrazené po dokončení obrázku.
	 */
	private Ctverec2 tlacitko;

	private Obrazec vzor;
	/**
	 * Nový patern, který se nastaví po dokončení aktuálního.
	 */
	private Obrazec newPatern; 
	private MrizkaContentView con;
	/**
	 * Poměr stran.
	 */
	private float ratio;
	private int height;
	private int width;

	// mMVPMatrix is an abbreviation for "Model View Projection Matrix"
	private final float[] mMVPMatrix = new float[16];
	private final float[] mProjectionMatrix = new float[16];
	private final float[] mViewMatrix = new float[16];
	private final float[] mRotationMatrix = new float[16];

	// Proměnné pro kreslení.
	private ArrayList<Cara> cary = new ArrayList<Cara>();
	/**
	 * Poslední vložený bod v GL jednotkách.
	 */
	private float bodx;
	private float body;

	/**
	 * Zda bod začíná novou čáru.
	 */
	private boolean novaCara = true;
	/**
	 * Zda už byl vložen nějaký bod.
	 */
	private boolean start = false;

	private float lastx;

	private float lasty;

	private Object synO = new Object();
	/**
	 * SVG aktuálního paternu.
	 */
	private String svg;

	private int color = Color.GREEN;

	/**
	 * Minimální vzdálenost bodů, nastavená podle obtížnosti.
	 */
	private float MIN_DISTANCE;
	private boolean konecCary;

	/**
	 * Zda je obrázek dokončen.
	 */
	private boolean dokonceno= false;

	private Cara actualCara;

	private CirkleForChoosingColor[] colorButtons;

	private int[] colorsForButton = { Color.RED, Color.GREEN, Color.BLUE,
			Color.YELLOW, Color.argb(255, 255, 165, 0) };

	private int lastIndex = 0;

	private boolean jednou = true;
	
	private Ctverec pozadi= null;

	private SharedPreferences preferences;

	private boolean vytvoreno = false;

	/**
	 * Zda zobrazit tlačítko dokončení.
	 */
	private boolean showDialog = false;
	
	private int obtiznost;
	
	private long timeOfStartBackgroundChange=0;
	
	private BackgroundTimer backgroundTimer;
	
	private  boolean automat= false;
	private boolean zmena= false;
	/**
	 * True pokud je CAM vypnuté.
	 */
	private boolean bezCAM = false;
	
	private boolean paternChange= false;

	private boolean withPatern= true;
	

	public MrizkaRenderer(MrizkaContentView con, String svg, int obtiznost, boolean automat, boolean withPatern, boolean bezCAM,  SharedPreferences pref) {
		this.con= con;
		this.svg= svg;
		this.obtiznost= obtiznost;
		backgroundTimer=App.getTimer();
		this.automat= automat;
		this.preferences= pref;	
		this.withPatern= withPatern;
		this.bezCAM= bezCAM;
		
	}
	public int numberOfButtons() {
		return colorButtons.length;
	}

	public void setColorButtonClick(int index) {
		// lastIndex remembers the selected button so it can be deselected. colorButtons exists
		// only after onSurfaceChanged.
		colorButtons[lastIndex].vybrano = false;
		color = colorsForButton[index];
		vzor.setColor(color);
		colorButtons[index].vybrano = true;
		lastIndex = index;

	}

	/*
	 * Oznámí view, že uživatel dokončil obrázek.
	 */
	public void setShowCompleteDialogue() {
	
		con.showCompleteDialog();
	
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {

		// Nastavení barvy budferu již v rendreru.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);

		// Initialise any other internals here such as Models, sprites etc..
		// Nastavení pozadí a jeho textury
		sachovnice = new MrizkaObjekt(backgroundTimer.getCurent());

		tlacitko = new Ctverec2();

	
		backgroundTimer.startT();

		// Set the camera position (View matrix)..
		Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, -0.500001f, 0f, 0f,
				0.0f, 0f, 1.0f, 0.0f);
		
		// Průhlednost
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {

		Stat.setWidthHeight(width, height);
		
		this.ratio = (float) width / height;
	
		tlacitko.setInGLUnits(true);
	
		tlacitko.setTexture(BitmapFactory.decodeResource(con.getResources(),
				android.R.drawable.ic_dialog_info));
		tlacitko.zmenaVelikosti(ratio - 0.05f, 0.95f, ratio - 0.25f, 0.75f);

	
		// MIN_DISTANCE and the pattern are created on the first size change only, so rotation
		// keeps the drawing progress. Difficulty 0 (and any unknown value) uses 10 dp, 1 uses 7 dp
		// and 2 uses 5 dp.
		if (jednou) {
			jednou = false;
			switch (obtiznost) {
			case 0:
				this.MIN_DISTANCE = Stat.pixelToFloat(Stat.dpToPixel(10));
				break;
			case 1:
				this.MIN_DISTANCE = Stat.pixelToFloat(Stat.dpToPixel(7));
				break;
			case 2:
				this.MIN_DISTANCE = Stat.pixelToFloat(Stat.dpToPixel(5));
				break;

			default:
				this.MIN_DISTANCE = Stat.pixelToFloat(Stat.dpToPixel(10));
				break;
			}
			
			vzor = new Obrazec(color, preferences.getInt("lineColor", Color.RED), svg, this.MIN_DISTANCE);
		
		
		}

		// Adjust the viewport based on geometry changes,
		// such as screen rotation
		GLES20.glViewport(0, 0, width, height);

		// Vytvoření barevných tlačítek
		if (colorButtons == null) {
			colorButtons = new CirkleForChoosingColor[colorsForButton.length];
		}

		// The buttons are rebuilt on every size change because their layout takes the aspect
		// ratio.
		for (int i = 0; i < colorButtons.length; i++) {
			colorButtons[i] = new CirkleForChoosingColor(ratio,
					colorsForButton[i], i);
		}

		this.height = height;
		this.width = width;

		Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, -1, 1, 0.5f, 7);
	}

	/**
	 * Připraví nový patern, který se nastaví při dalším snímku.
	 */
	public void setNewPatern(String svg) {
		savePrecizion();
		
		newPatern = new Obrazec(svg, preferences.getInt("lineColor", Color.RED));
		this.paternChange= true;
		
	}

	private void changePatern() {
		newPatern.finalInit(color, this.MIN_DISTANCE);
		vzor=newPatern;
		dokonceno=false;
		showDialog= false;
		cary.clear();
	}
	
	@Override
	public void onDrawFrame(GL10 unused) {

		// The swap is deferred to the start of a frame on the GL thread. finalInit needs
		// MIN_DISTANCE, which is set in onSurfaceChanged.
		if(paternChange){
			changePatern();
			this.paternChange= false;
		}
		
		float[] scratch = new float[16];

		// Redraw background color
		GLES20.glClearColor(0.9f, 0.9f, 0.9f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Calculate the projection and view transformation

		long time = SystemClock.uptimeMillis() % 71200L;

		float angle = 0.005056f * time;
		
		Matrix.setRotateM(mRotationMatrix, 0, angle, 0, 0, 1.0f);

		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
		// Combine the rotation matrix with the projection and camera view
		// Note that the mMVPMatrix factor *must be * first in order
		// for the matrix multiplication product to be correct.
		Matrix.multiplyMM(scratch, 0, mMVPMatrix, 0, mRotationMatrix, 0);

		if (automat && !bezCAM) {
			if (backgroundTimer.isTimeForNext() || zmena) {
				changeBackground();
			}
		
		}
		
		// During a change the new background is drawn first and the fading old one over it.
		if (zmena && !bezCAM) {
			sachovnice2.draw(scratch);
		}
	
		if ( !bezCAM && backgroundTimer.isElapsed()) {
			// Setting bezCAM makes the elapsed callback and the tone fire only once. From then on
			// the background is no longer drawn.
			bezCAM= true;
			
			
			con.activity.camTimeElapsed();
		
			
			
			if(PreferenceManager.getDefaultSharedPreferences(con.getContext()).getInt("userAutorizationLvl", 0)==1){
				
				con.activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						final ToneGenerator  g= new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
						g.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD);
						// Released once the tone has played.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								g.release();
							}
						}, 2000);
						
					}
				});
			}
		}
		
		if (!bezCAM)
			sachovnice.draw(scratch);
		
		if(pozadi!=null)pozadi.draw(mMVPMatrix);
		
		if(withPatern) vzor.draw(mMVPMatrix);
		
		for (Iterator<Cara> iterator = cary.iterator(); iterator.hasNext();) {
			Cara cara = iterator.next();
			cara.draw(mMVPMatrix);
		}

		if (colorButtons != null) {
			for (int i = 0; i < colorButtons.length; i++) {
				colorButtons[i].draw(mMVPMatrix);
			}
		}

		if (showDialog) {
			tlacitko.draw(mMVPMatrix);
		}
	}
	
	

	public void insertLine() {
	
		// Nothing is drawn until insertPointLine has stored a first point.
		if (!start)
			return;

		
		synchronized (synO) {

			if (novaCara) {
				actualCara = new Cara(color, 1f);
				cary.add(actualCara);
			}

			
			// After a line is closed, actualCara stays null until the next touch-down starts a
			// line.
			if(actualCara==null){
				return;
			}

			// Při velké vzdálenosti se mezi body doplní mezilehlé body.
			float distans= Stat.getDistance(lastx, lasty, bodx, body);
			int pocat;
			float deltax= 0;
			float krokX= 0;
			float krokY= 0;
			// When the gap exceeds 2*MIN_DISTANCE, pocat = floor(distance / (2*MIN_DISTANCE))
			// evenly spaced points are inserted, the last one being the new point. For example,
			// distance 0.5 with MIN_DISTANCE 0.1 gives 2 points, at the halfway point and at the
			// end.
			if(distans>MIN_DISTANCE*2){
				pocat= (int) ((distans)/( MIN_DISTANCE*2));
			 
			 deltax= bodx-lastx ;
			 krokX= deltax/pocat;
			 krokY= (body-lasty)/pocat;
			}else{
				pocat=0; 
			}
				
		
			
			
			// Interpolation applies only while continuing a line. A new line starts with the
			// touched point alone.
			if(pocat>0 && !novaCara){
				
				for(int i=1; i<=pocat; i++){
				
					actualCara.putPoint(lastx +krokX*i, lasty+krokY*i);
					
					if (withPatern) vzor.evaluatePoint(lastx +krokX*i, lasty+krokY*i);
					
				}
				
				
			}else
				actualCara.putPoint(bodx, body);
			


			if (konecCary) {
				actualCara.close();

				actualCara = null;
			}
			
	
		}
		lastx=bodx;
		lasty=body;

		// dokonceno ensures completion fires once per pattern. changePatern resets it.
		if (withPatern && vzor.evaluatePoint(lastx, lasty, 0) && !dokonceno) {
			dokonceno=true;
			showDialog=true;
			setShowCompleteDialogue();
		}

		
	}

	// Převede souřadnice dotyku na GL jednotky.
	public void insertPointLine(float bod_x, float bod_y, boolean novaCara,
			boolean konecCary) {

		synchronized (synO) {

			// Maps the touch to GL units with x negated. On a 1000x500 surface (ratio 2), px 0
			// maps to 2 and px 1000 maps to -2. For y, py 0 maps to 1 and py 500 maps to -1. width
			// / 2 is integer division.
			bodx = ((bod_x / (width / 2) * ((float) width / (height))) - (float) width
					/ height)
					* -1;
		
			body = ((bod_y / (height / 2) )-1) * -1;
			this.novaCara = novaCara;
			this.konecCary = konecCary;

		}

		start = true;
	}

	private void changeBackground() {
		
		if(zmena){
			if(System.currentTimeMillis()>timeOfStartBackgroundChange+1500){
			
				 zmena= false;
				 
				 sachovnice.deleteGLmemory(); 
				 sachovnice= sachovnice2;
				 
			}else{
				// Průhlednost podle doby od začátku výměny

				float value=  1-(float) Math.pow(((float)System.currentTimeMillis() - timeOfStartBackgroundChange)*(1/1500f) , 2);
				
				if(value<0){
					value=0;
				}
				sachovnice.setTransparenciValue(value);
				
			}
			
		}else{
		
			zmena = true;
			timeOfStartBackgroundChange= System.currentTimeMillis();
			sachovnice2 = new MrizkaObjekt(backgroundTimer.getNext());
			
		}
		
	}

	/**
	 * Records the counts of entered and correct points for the current pattern since the last
	 * record. This runs on pause and before each pattern change.
	 */
	public void savePrecizion() {
		Databaze db= new Databaze(con.getContext());

		db.insertPrecAct(vzor.getVlozene(), vzor.getSpravne());
		vzor.vlozene = vzor.spravne = 0;
		
	}
	

}
