package com.drarador.selfinspect.customcomponents.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarador.selfinspect.R;
import com.drarador.selfinspect.dataobjects.VehicleDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for a list of icons representing the car photos taken so far
 */
public class PhotoViewAdapter extends BaseAdapter {

    // An array of the bitmaps originally taken and set
    private Bitmap mBitmaps[];

    // A reference to the inflater
    private final LayoutInflater mInflater;

    // The listed items for this adapter
    private final List<Item> mItems = new ArrayList<>();

    // Item names
    private static final String IMAGE_NAME_WINDSCREEN = "windscreen";
    private static final String IMAGE_NAME_SERVICE_BOOK = "service_book";
    private static final String IMAGE_NAME_BACK = "back";
    private static final String IMAGE_NAME_FRONT = "front";
    private static final String IMAGE_NAME_RIGHT = "right";
    private static final String IMAGE_NAME_INTERIOR = "interior";
    private static final String IMAGE_NAME_LEFT = "left";
    private static final String IMAGE_NAME_MILEAGE = "mileage";


    /**
     * Slot order is front, back, left, right, interior, mileage, windscreen, service book. The
     * bitmaps array is indexed by this position, so captured photos must use the same order.
     */
    public PhotoViewAdapter(Context context, Bitmap[] bitmaps, VehicleDetails vehicle_details) {
        mBitmaps = bitmaps;

        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);

        // A null vehicle_details, or any type other than exactly "BAKKIE" (case-sensitive), gets
        // the car icons.
        if (vehicle_details != null && vehicle_details.getVehicleType().equals("BAKKIE")) {
            // Add the default bakkie items to the adapter
            mItems.add(new Item(IMAGE_NAME_FRONT, R.drawable.bakkie_front1));
            mItems.add(new Item(IMAGE_NAME_BACK, R.drawable.bakkie_back1));
            mItems.add(new Item(IMAGE_NAME_LEFT, R.drawable.bakkie_left1));
            mItems.add(new Item(IMAGE_NAME_RIGHT, R.drawable.bakkie_right1));
        } else {
            // Add the default car items to the adapter
            mItems.add(new Item(IMAGE_NAME_FRONT, R.drawable.car_front1));
            mItems.add(new Item(IMAGE_NAME_BACK, R.drawable.car_back1));
            mItems.add(new Item(IMAGE_NAME_LEFT, R.drawable.car_left1));
            mItems.add(new Item(IMAGE_NAME_RIGHT, R.drawable.car_right1));
        }
        // These four slots follow the exterior slots in both branches, so positions 4 to 7 are the
        // same for either vehicle type.
        mItems.add(new Item(IMAGE_NAME_INTERIOR, R.drawable.interior1));
        mItems.add(new Item(IMAGE_NAME_MILEAGE, R.drawable.mileage1));
        mItems.add(new Item(IMAGE_NAME_WINDSCREEN, R.drawable.windscreen1));
        mItems.add(new Item(IMAGE_NAME_SERVICE_BOOK, R.drawable.service_book1));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each slot uses its own drawable, so the placeholder resource id gives every position a
        // distinct id.
        return mItems.get(position).drawableId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ImageView is cached as a tag keyed by R.id.picture, so a recycled view skips
        // findViewById.
        View rootView = convertView;
        // Check if we can recycle a view.
        if (rootView == null) {
            // No recycled view, inflate a new one.
            rootView = mInflater.inflate(R.layout.grid_item, parent, false);

            // Tag the view holder for later use.
            rootView.setTag(R.id.picture, rootView.findViewById(R.id.picture));
        }

        // Get the view holder from the root view.
        ImageView pictureView = (ImageView) rootView.getTag(R.id.picture);

        // ensure that there are images in the array
        if ((mBitmaps.length > position) && mBitmaps[position] != null) {
            // display the captured photo in the array
            pictureView.setImageBitmap(mBitmaps[position]);
        } else {
            // Get the current item.
            final Item item = getItem(position);
            // ... and display the default for this slot
            pictureView.setImageResource(item.drawableId);
        }

        // A bitmaps array shorter than the slot list, or a null entry, shows that slot's
        // placeholder instead of a photo.
        return rootView;
    }

    /**
     * This only swaps the array. Views already on screen keep their images until the adapter is
     * notified or the views are rebound.
     */
    public void updateBitmaps(Bitmap[] updatedBitmaps) {
        mBitmaps = updatedBitmaps;
    }

    private static class Item {
        public final String name;
        public final int drawableId;

        Item(String name, int drawableId) {
            this.name = name;
            this.drawableId = drawableId;
        }
    }
}
