/*
 * Draws two stacked, centred copies of one image that keep growing and fading, which gives a
 * pulsing ring. The constructor reads layout_width, layout_height and src straight from the raw
 * XML attributes. It sizes the two ImageView children from the parsed dp values and loads the src
 * drawable into both. Callers then drive the effect with startAnimation and stopAnimation, which
 * rely on the children that addPulse creates during construction.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PulseView extends RelativeLayout {
    private ImageView imageViewOne;
    private ImageView imageViewTwo;
    
    /**
     * Parsed sizes in dp. They stay 0 when the attribute is a px value, match_parent, wrap_content
     * or absent, and then both children are zero-sized.
     */
    private int width=0;
    private int height=0;
    
    private AnimationSet animationSet;
    
    private static final float CENTER_SCALE = 1.1f;
    private static final float OUT_SCALE = 1.2f;
    private static final int ANIM_DURATION_TIME = 1250;
    private static final String NAME_SPACE="http://schemas.android.com/apk/res/android";
    
    public PulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String widthString = attrs.getAttributeValue(NAME_SPACE,"layout_width");
      if(widthString!=null){
          // A resource reference arrives as "@" followed by the numeric resource id, so stripping
          // "@" gives the id. getDimension returns pixels, which are converted back to dp.
          if (widthString.contains("@")) {
              int resId = Integer.parseInt(widthString.replaceAll("@", ""));
              width = px2dip(getContext(), getResources().getDimension(resId));
          } else {
              if(widthString.contains("dip")||widthString.contains("dp")){
                // A literal value such as "48.5dp" loses its unit and is truncated, giving 48.
                float  tempF= Float.parseFloat(widthString.replaceAll("dip", "").replaceAll("dp",""));
                width=(int)tempF;
              }
          }
      }
        String heightString = attrs.getAttributeValue(NAME_SPACE,"layout_height");
      if(heightString!=null){
          if (heightString.contains("@")) {
                int resId = Integer.parseInt(heightString.replaceAll("@", ""));
                height = px2dip(getContext(), getResources().getDimension(resId));
          }else {
              if(heightString.contains("dip")||heightString.contains("dp")){
                float  tempF= Float.parseFloat(heightString.replaceAll("dip", "").replaceAll("dp",""));
                height=(int)tempF;
              }
          }
      }
        // Must run after width and height are parsed, because it sizes the children from them. It
        // must also run before the src step, which needs the children to exist.
        addPulse();
        String srcString = attrs.getAttributeValue(NAME_SPACE,"src");
        if(srcString!=null){
            if(srcString.contains("@")){
                setPulseResource(Integer.parseInt(srcString.replaceAll("@", "")));
            }
        }
       
    }

    private void setPulseResource(int resId){
        this.imageViewOne.setImageResource(resId);
        this.imageViewTwo.setImageResource(resId);
    }
   
    
    private void addPulse() {

        // Children are shrunk by OUT_SCALE so that the largest pulse (scale 1.2) fills the view. A
        // 60dp view gets 50dp children, which is 100px at density 2. Both children share these
        // centred params and overlap exactly.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dip2px(getContext(), (int)(width/OUT_SCALE)), dip2px(getContext(), (int)(height/OUT_SCALE)));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageViewOne = new ImageView(getContext());
        this.addView(imageViewOne, layoutParams);


        imageViewTwo = new ImageView(getContext());
        this.addView(imageViewTwo, layoutParams);

    }

    private void makeAnimation(float scaleSize,View view) {
         // Each call replaces this field, so after startAnimation it refers to the outer image's
         // set.
         animationSet = new AnimationSet(true);

        // Scales about the view's own centre (pivot 0.5, 0.5) while the alpha goes from opaque to
        // clear over the same 1250 ms. Both repeat forever until cleared.
        ScaleAnimation scaleAnimationOne = new ScaleAnimation(1.0f, scaleSize,1.0f, scaleSize,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationOne.setDuration(ANIM_DURATION_TIME);
        scaleAnimationOne.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(scaleAnimationOne);

        AlphaAnimation alphaAnimationOne = new AlphaAnimation(1, 0);
        alphaAnimationOne.setDuration(ANIM_DURATION_TIME);
        alphaAnimationOne.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(alphaAnimationOne);

        animationSet.setFillAfter(true);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(animationSet);
    }

    public void startAnimation() {
        // The inner copy grows to 1.1 and the outer to 1.2, so the two fade out at different
        // sizes.
        makeAnimation(CENTER_SCALE,imageViewOne);
        makeAnimation(OUT_SCALE,imageViewTwo);
    }
    
    public void stopAnimation(){
        imageViewOne.clearAnimation();
        imageViewTwo.clearAnimation();
    }

    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest value: 151px at density 2 gives 75.5 +
        // 0.5, which truncates to 76.
        return (int) (pxValue / scale + 0.5f);
    }

    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
