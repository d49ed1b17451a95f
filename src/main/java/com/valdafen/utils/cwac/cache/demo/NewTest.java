/*
 * A demo screen that sets up the shared AsyncCache in the app's private cache directory. The write
 * button stores six values of different types under string keys and reads five of them back at
 * once. The read button reads the same five keys and logs, for each, whether the cache returned
 * null. Running read after an app restart shows which entries came back from the cache instead of
 * from memory.
 */
package com.valdafen.utils.cwac.cache.demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zalverex.asuszenflash.R;
import com.valdafen.utils.cwac.cache.AsyncCache;

public class NewTest extends Activity {
    private Button write, read;
    AsyncCache ac;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_loading);
        // Creates the cache on the absolute path of the app's own cache directory, before the
        // shared instance is fetched on the next line.
        AsyncCache.init(getCacheDir().getAbsolutePath(),
                40, 0);
        ac = AsyncCache.getInstance();
        write = (Button) findViewById(R.id.write);
        write.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Drawable d = getResources().getDrawable(R.drawable.aboutus_logo);
               Bitmap b= BitmapFactory.decodeResource(getResources(), R.drawable.aboutus_logo);
                ac.writeCache("drawable", d);
                ac.writeCache("bitmap", b);
                // The literal 3 is autoboxed to an Integer, so the read of "int" below is cast to
                // Integer even though it asks for int.class.
                ac.writeCache("int", 3);
                ac.writeCache("integer", new Integer(4));
                ac.writeCache("string", "dfdf");
                ac.writeCache("array", new int[]{1,2,3});
                
                // Each read names the expected class and casts the Object it gets back. A stored
                // value of a different type makes the cast throw ClassCastException.
                BitmapDrawable br = (BitmapDrawable) ac.readCache("drawable", Drawable.class);
                Bitmap bi = (Bitmap) ac.readCache("bitmap", Bitmap.class);
                Integer in = (Integer) ac.readCache("int", int.class);
                String str = (String) ac.readCache("string", String.class);
                int[] iar = (int[]) ac.readCache("array", int[].class);
            }
        }); 
        read = (Button) findViewById(R.id.read);
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same five keys as the write handler. A miss yields null, and each null is
                // logged as "true" below.
                BitmapDrawable dr = (BitmapDrawable) ac.readCache("drawable", Drawable.class);
                Bitmap bi = (Bitmap) ac.readCache("bitmap", Bitmap.class);
                Integer in = (Integer) ac.readCache("int", int.class);
                String str = (String) ac.readCache("string", String.class);
                int[] iar = (int[]) ac.readCache("array", int[].class);
                Log.i("dr", (dr==null)+"");
                Log.i("bi", (bi==null)+"");
                Log.i("in", (in==null)+"");
                Log.i("str", (str==null)+"");
                Log.i("iar", (iar==null)+"");
            }
        });
    }
}
