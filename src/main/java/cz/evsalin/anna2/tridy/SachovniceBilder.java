/*
 * Builds a square bitmap, as wide and tall as the display width in pixels, filled with one of four
 * patterns: a black-and-white checkerboard, black-and-white stripes, a coloured checkerboard or
 * two-colour stripes. The pattern type and a size position come from default shared preferences or
 * from the caller, and each size position maps to a cell size in millimetres that Stat.mmToPix
 * turns into pixels. It runs either as an AsyncTask or synchronously through createBackground. In
 * the AsyncTask case, doInBackground builds the bitmap and onPostExecute records the size position
 * in Stat.sizeOfNextBackground. The two striped patterns and the plain checkerboard draw only the
 * first band of cells and copy it down the image.
 */
package cz.evsalin.anna2.tridy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class SachovniceBilder extends AsyncTask<Void,Void,Bitmap>
{
    Context c;
    /**
     * The pattern and size position are fixed at construction; createBackground overwrites
     * position.
     */
    CAMTypes type;
    int position;

    /**
     * Reads the size position from "CAMSize" and the type from "CAMType", both defaulting to 0.
     */
    public SachovniceBilder(Context c, ProperBoolean finishd) {
        this.c=c;
        SharedPreferences p= PreferenceManager.getDefaultSharedPreferences(c);
        position=p.getInt("CAMSize",0);
        type=CAMTypes.getType(   p.getInt("CAMType",0)      );

    }

    /**
     * Uses the given size position instead of the stored one.
     */
    public SachovniceBilder(Context c, ProperBoolean finishd, int position) {
        this.c=c;
        this.position=position;
        SharedPreferences p= PreferenceManager.getDefaultSharedPreferences(c);

        type=CAMTypes.getType(   p.getInt("CAMType",0)      );

    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        // Runs on the main thread after doInBackground. Only the size position is stored; the
        // bitmap argument is not kept here.
        Stat.sizeOfNextBackground=position;
    }
    @Override
    protected Bitmap doInBackground(Void... params)
    {
        // The colours default to red and green when unset. They are read on each build, so a
        // changed preference shows in the next bitmap.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
        int col1=p.getInt("CAMColor1", Color.RED);
        int col2=p.getInt("CAMColor2", Color.GREEN);
        // Any type not listed falls back to the plain checkerboard.
        switch (type)
        {
            case SACHOVNICE:
                return getSachovnicePruhy(false);
            case PRUHY:
                return getSachovnicePruhy(true);
            case BARVENA_SACHOVNICE:
                return getSachovniceBarevna(col1,col2);
            case BARVENE_PRUHY:
                return getPruhyBarevne(col1,col2);
            default:
                return getSachovnicePruhy(false);
        }


    }
    /**
     * Builds the given pattern at the given size position on the calling thread, overwriting position.
     */
    public Bitmap createBackground(int position,CAMTypes s)
    {

        // Runs on the calling thread and replaces this object's position, which onPostExecute
        // reads if it runs later.
        this.position=position;
         SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
         int col1=p.getInt("CAMColor1", Color.RED);
            int col2=p.getInt("CAMColor2", Color.GREEN);
                    switch (s)
                    {
                        case SACHOVNICE:
                             return getSachovnicePruhy(false);
                        case PRUHY:
                             return getSachovnicePruhy(true);
                        case BARVENA_SACHOVNICE:
                            return getSachovniceBarevna(col1,col2);
                        case BARVENE_PRUHY:
                             return getPruhyBarevne(col1,col2);
                             default:
                                return getSachovnicePruhy(false);
                    }

    }

    /**
     * Draws every pixel of a checkerboard whose squares alternate black with a colour. It has no
     * band copying, unlike the other patterns.
     */
    private  Bitmap getSachovniceBarevna( int col1,int col2)
    {
        //velikost pole v mm podle zvolené pozice
        float povrch = 57;
            // The size position picks the cell size in millimetres; positions outside 0 to 6 give
            // 0.
            switch (position)
            {
                case 0: povrch=57;break;
                case 1: povrch=20.86f;break;
                case 2: povrch=15.694f;break;
                case 3: povrch=10.467f;break;
                case 4: povrch=5.1949f;break;
                case 5: povrch=1.6576f;break;
                case 6: povrch=0.7687f;break;
                default:povrch=0;
            }


        DisplayMetrics metr=new DisplayMetrics();
        WindowManager wm=(WindowManager)c.getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(metr);
        int vele=metr.widthPixels;
        System.gc();
        Bitmap b = Bitmap.createBitmap(vele,vele,Bitmap.Config.ARGB_8888) ;

        float pul=povrch/2f;
        // Half the cell size in pixels, floored at 1 so the divisor below stays at least one
        // pixel.
        pul= Stat.mmToPix(pul);
        if (pul<1f)
            pul=1f;
        // Cells across the width, then the cell size rounded down to an even pixel count. For
        // example, width 1080 and pul 100 give 5 cells of 216 px. If pul exceeds half the width,
        // one cell spans the whole width.
        int skokuNaStranuObrazovky =Math.max(1,(int) (vele / pul)/2);

        //velikost bunky v pixelech, vždy sudá
        int velikost =vele/skokuNaStranuObrazovky /2;
        velikost=velikost*2;

        // Only odd indices are ever reached, because every coloured square has an odd kdo + ja.
        // The colours therefore cycle col1, white, col2, white as the sum grows by 2.
        int []barvy=new int[]{0,col1,0,Color.WHITE,0,col2,0,Color.WHITE};

        // ja and kdo are the half-cell column and row indices, and a column is light when it lies
        // in the first half of its cell. With 216-pixel cells, a = 250 gives ja 2 and a light
        // column. y = 150 then gives kdo 1 in the lower half, so the pixel gets barvy[5], which is
        // col2.
        for (int a=0;a<vele;a++)
        {
            double mod = a%velikost;
            boolean svetlý = mod<velikost/2.0;//na pul tecka
            //kdo jsem?
            int ja = a/(velikost/2);



                for (int y=0;y<vele;y++)
                {
                    if (mod<velikost/2.0)
                        svetlý=true;
                    int kdo=y/(velikost/2);
                    try
                    {
                        // Light columns are black in the upper half of each cell and coloured
                        // below; other columns are the reverse, which forms the checkerboard.
                        if (svetlý)
                        {
                            if(y%velikost< velikost/2.0)
                            {
                                synchronized (b)        {
                                    b.setPixel(a, y, Color.BLACK);
                                }
                            }
                            else {
                                synchronized (b)        {
                                    b.setPixel(a,y,barvy[(kdo+ja+2)%8]);
                                }   }
                        }
                        else
                        {
                            {if(y%velikost>=velikost/2.0)
                            {
                                synchronized (b)        {
                                    b.setPixel(a, y, Color.BLACK);
                                }}
                            else
                                synchronized (b){
                                    b.setPixel(a,y,barvy[(ja+kdo+2)%8]);
                                }

                              }
                        }
                    }
                    catch (IllegalStateException e)
                    {
                        // An IllegalStateException from setPixel ends the build with a null result
                        // instead of a bitmap.
                        return null;
                    }
                }
        }


        return b;
    }

    /**
     * Draws horizontal stripes of half-cell height that alternate col1 and col2, the same in every
     * column.
     */
    private Bitmap getPruhyBarevne(int col1,int col2)
    {
        // Stripes use a separate, smaller millimetre table than the checkerboards.
        float povrch = 10;
        switch (position)
        {
            case 0: povrch=10;break;
            case 1: povrch=6;break;
            case 2: povrch=4f;break;
            case 3: povrch=2f;break;
            case 4: povrch=1f;break;
            case 5: povrch=0.5f;break;
            case 6: povrch=0.5f;break;
            default:povrch=0;
        }

        DisplayMetrics metr=new DisplayMetrics();
        WindowManager wm=(WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metr);
        int vele=metr.widthPixels;
        System.gc();
        Bitmap b = Bitmap.createBitmap(vele,vele,Bitmap.Config.ARGB_8888) ;
        float pul=povrch/2f;
        pul= Stat.mmToPix(pul);
        if (pul<1f)
            pul=1f;
        int skokuNaStranuObrazovky =Math.max(1,(int) (vele / pul)/2);
        //velikost bunky v pixelech, vždy sudá
        int velikost =vele/skokuNaStranuObrazovky /2;
        velikost=velikost*2;
        for (int a=0;a<vele;a++)
        {
            double mod = a%velikost;
            //vykreslí se jen první řada buněk, zbytek se zkopíruje
            for (int y=0;y<(velikost*2>vele?vele:velikost);y++)
            {
                try
                {
                    // Rows in the upper half of each cell get col1 and the lower half col2; for
                    // example, with 40-pixel cells rows 0 to 19 are col1 and rows 20 to 39 are
                    // col2.
                    if(y%velikost<velikost/2.0)
                    {
                        synchronized (b)        {
                            b.setPixel(a, y, col1);
                        }
                    }
                    else {
                        synchronized (b)        {
                            b.setPixel(a,y,col2);
                        }   }
                }
                catch (IllegalStateException e)
                {
                    return null;
                }
            }
        }

        // Copies out the first band, one cell high; it is fully drawn because the loop above
        // covers at least velikost rows.
        int [] pole=new int[b.getWidth()*velikost]    ;
        b.getPixels(pole,0,b.getWidth(),0,0,b.getWidth(),velikost);
        // Copies the first band down to the bottom. For example, 1080 px with 200 px cells fills
        // rows 200 to 999 with whole bands and rows 1000 to 1079 with the top of one more.
        for (int y=0;(y+1)*velikost<vele;y++)
        {
            b.setPixels(pole, 0, b.getWidth(), 0, (y + 1) * velikost, b.getWidth(), Math.min(velikost, vele-(y+1)*velikost));
        }
        return b;
    }

    /**
     * Draws a black-and-white checkerboard, or horizontal black and white stripes when pruhy is
     * true, by drawing one band of cells and copying it down.
     */
    private Bitmap getSachovnicePruhy(boolean pruhy)
    {


        //velikost pole v mm podle zvolené pozice
        float povrch = 0;
        // Stripes use the smaller size table and the checkerboard the larger one.
        if (pruhy)
        {

            switch (position)
            {
                case 0: povrch=10;break;
                case 1: povrch=6;break;
                case 2: povrch=4f;break;
                case 3: povrch=2f;break;
                case 4: povrch=1f;break;
                case 5: povrch=0.5f;break;
                case 6: povrch=0.5f;break;
                default:povrch=0;
            }
        }
        else
        {
            switch (position)
            {
                case 0: povrch=57;break;
                case 1: povrch=20.86f;break;
                case 2: povrch=15.694f;break;
                case 3: povrch=10.467f;break;
                case 4: povrch=5.1949f;break;
                case 5: povrch=1.6576f;break;
                case 6: povrch=0.7687f;break;
                default:povrch=0;
            }
        }

        DisplayMetrics metr=new DisplayMetrics();
        WindowManager wm=(WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metr);
        int vele=metr.widthPixels;
        System.gc();
        Bitmap b = Bitmap.createBitmap(vele,vele,Bitmap.Config.ARGB_8888) ;
        float pul=povrch/2f;
        pul= Stat.mmToPix(pul);
        if (pul<1f)
            pul=1f;//1px
        int skokuNaStranuObrazovky =Math.max(1,(int) (vele / pul)/2);
        int velikost =vele/skokuNaStranuObrazovky /2;//VELIKOST POLOVICI BUNKY
        velikost=velikost*2; //teď sudé
        for (int a=0;a<vele;a++)
        {


            double mod = a%velikost;
            boolean svetlý = mod<velikost/2.0;//na pul tecka

            //vykreslí se jen první řada buněk, zbytek se zkopíruje
            for (int y=0;y<(velikost*2>vele?vele:velikost);y++)
            {if (mod<velikost/2.0)
                svetlý=true;
                try
                {
                    // With pruhy set, every column takes the first branch, so the colour changes
                    // only from row to row. Otherwise, dark columns swap black and white to form
                    // the board. With 216-pixel cells, column 50 is black on rows 0 to 107 and
                    // column 150 is white there.
                    if (svetlý || pruhy)
                    {
                        if(y%velikost<velikost/2.0)
                        {
                            synchronized (b)        {
                                b.setPixel(a, y, Color.BLACK);
                            }
                        }
                        else {
                            synchronized (b)        {
                                b.setPixel(a,y,Color.WHITE);
                            }   }
                    }
                    else
                    {
                        {if(y%velikost>=velikost*0.5f )
                        {

                            synchronized (b)        {
                                b.setPixel(a, y, Color.BLACK);
                            }
                        }
                        else
                            synchronized (b){
                                b.setPixel(a,y,Color.WHITE);
                            }

                        }
                    }
                }
                catch (IllegalStateException e)
                {
                    return null;
                }
            }
        }


        int [] pole=new int[b.getWidth()*velikost]    ;
        b.getPixels(pole,0,b.getWidth(),0,0,b.getWidth(),velikost);

        //první řada se zkopíruje do dalších řad
        for (int y=0;(y+1)*velikost<vele;y++)
        {
            b.setPixels(pole, 0, b.getWidth(), 0, (y+1) * velikost, b.getWidth(), Math.min(velikost, vele-(y+1)*velikost));
        }
        return b;
    }
    public static ProperBoolean getIsDone(){
        return null;
    }

}
