/*
 * Shows a rating as a row of five star images, where the rating counts half stars from 0 to 10;
 * the constructor starts it at 3.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solvario.sdk.util.DrawableLoader;

public class StarRatingView extends LinearLayout {

    private Context context;

    public StarRatingView(Context context) {
        super(context);
        this.context = context;
        resetStars();
    }

    public void resetStars() {
        setStars(3);
    }

    /**
     * Removes all children first, so repeated calls replace the stars instead of adding more. Any
     * value outside 0 to 10 becomes 0, which draws five empty stars. Example: 7 gives 7/2 = 3
     * full, 7%2 = 1 half and 5-3-1 = 1 empty; 10 gives five full and none empty. Within that range
     * the three counts always add up to five.
     */
    public void setStars(int rating) {
        removeAllViews();
        
        if (rating < 0 || rating > 10) {
            rating = 0;
        }
        
        int fullStars = rating / 2;
        int halfStars = rating % 2;
        int emptyStars = 5 - fullStars - halfStars;
        
        // Add full stars
        for (int i = 0; i < fullStars; i++) {
            ImageView starImage = new ImageView(this.context);
            Drawable starDrawable = DrawableLoader.loadDrawable(this.context, "solvario_res/xing.png");
            starImage.setImageDrawable(starDrawable);
            addView(starImage);
        }
        
        // Add half star if needed
        for (int i = 0; i < halfStars; i++) {
            ImageView halfStarImage = new ImageView(this.context);
            Drawable halfStarDrawable = DrawableLoader.loadDrawable(this.context, "solvario_res/xing2.png");
            halfStarImage.setImageDrawable(halfStarDrawable);
            addView(halfStarImage);
        }
        
        // Add empty stars
        for (int i = 0; i < emptyStars; i++) {
            ImageView emptyStarImage = new ImageView(this.context);
            Drawable emptyStarDrawable = DrawableLoader.loadDrawable(this.context, "solvario_res/xing1.png");
            emptyStarImage.setImageDrawable(emptyStarDrawable);
            addView(emptyStarImage);
        }
    }


}
