package com.belteto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import fleet.FleetServer;

/**
 * The program's start, with Robolectric as the phone (not a test: it asserts nothing). Run:
 * mvn -q test -Dtest=StartExample -Drole=team -Drolevalue=norte
 * It serves stubs/server/fleet.json, opens MainActivity with the role, prints the first screen and
 * saves it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        FleetServer server = Fleet.start("stubs/server/fleet.json");
        // The defaults team and norte apply when -Drole or -Drolevalue is absent.
        MainActivity activity = Fleet.open(System.getProperty("role", "team"), System.getProperty("rolevalue", "norte"));
        server.stop();

        System.out.println(activity.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_car);
        // A hidden list prints no rows, even if it still holds children.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            System.out.println(texts((ViewGroup) list.getChildAt(i)));
        }
        TextView notText = (TextView) activity.findViewById(R.id.textView_car_not_text);
        if (notText.getVisibility() == View.VISIBLE) System.out.println(notText.getText());

        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream png = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
    }

    /**
     * Walks nested ViewGroups depth-first and appends the text of each visible TextView plus two
     * spaces; visibility is checked only on TextViews, so text inside a hidden group still
     * appears.
     */
    private static String texts(ViewGroup row) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof ViewGroup) line.append(texts((ViewGroup) child));
            else if (child instanceof TextView && child.getVisibility() == View.VISIBLE) line.append(((TextView) child).getText()).append("  ");
        }
        return line.toString();
    }
}
