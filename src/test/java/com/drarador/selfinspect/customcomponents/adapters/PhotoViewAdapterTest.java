/*
 * Checks, under Robolectric, how PhotoViewAdapter fills a photo grid: each slot shows the captured
 * bitmap at its position, or else a placeholder drawable chosen by the vehicle's type.
 * Placeholders are told apart by the resource id each drawable was created from. A second adapter
 * checks that updateBitmaps swaps in a new photo array.
 */
package com.drarador.selfinspect.customcomponents.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.drarador.selfinspect.R;
import com.drarador.selfinspect.dataobjects.VehicleDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Serves as the parent passed to getView, and is attached to the adapter once to read the slot
     * count.
     */
    private final GridView grid = new GridView(context);

    private ImageView slot(PhotoViewAdapter adapter, int position) {
        // Passing null offers the adapter no recycled view to reuse.
        return (ImageView) adapter.getView(position, null, grid);
    }

    private static int placeholder(ImageView view) {
        // Robolectric's shadow records the resource id a drawable was created from, which is how
        // placeholders are compared.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static VehicleDetails vehicle(String type) {
        return new VehicleDetails(type, "2018", "M", "N", "T", "R", "V", "E", "D", "1000");
    }

    @Test
    public void slotsShowPlaceholdersByVehicleTypeAndCapturedPhotos() {
        Bitmap front = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        PhotoViewAdapter bakkie = new PhotoViewAdapter(context, new Bitmap[]{front}, vehicle("BAKKIE"));
        grid.setAdapter(bakkie);
        // The grid has eight slots even though only one bitmap was given, and positions past the
        // array's end are expected to show placeholders.
        assertEquals(8, grid.getCount());
        assertSame(front, ((BitmapDrawable) slot(bakkie, 0).getDrawable()).getBitmap());
        assertEquals(R.drawable.bakkie_back1, placeholder(slot(bakkie, 1)));
        assertEquals(R.drawable.bakkie_right1, placeholder(slot(bakkie, 3)));
        assertEquals(R.drawable.interior1, placeholder(slot(bakkie, 4)));
        assertEquals(R.drawable.service_book1, placeholder(slot(bakkie, 7)));

        // All eight entries are null, so every slot should fall back to its CAR placeholder.
        PhotoViewAdapter car = new PhotoViewAdapter(context, new Bitmap[8], vehicle("CAR"));
        assertEquals(R.drawable.car_front1, placeholder(slot(car, 0)));
        assertEquals(R.drawable.car_left1, placeholder(slot(car, 2)));
        assertEquals(R.drawable.windscreen1, placeholder(slot(car, 6)));

        Bitmap left = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap[] taken = new Bitmap[8];
        taken[2] = left;
        car.updateBitmaps(taken);
        assertSame(left, ((BitmapDrawable) slot(car, 2).getDrawable()).getBitmap());
        // taken leaves slot 0 null, so after the update that slot shows its placeholder again.
        assertEquals(R.drawable.car_front1, placeholder(slot(car, 0)));
    }
}
