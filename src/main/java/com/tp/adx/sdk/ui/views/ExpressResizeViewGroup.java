/*
 * Sizes an ad template container as a fraction of the width it is given, keeping a fixed aspect
 * ratio per render type. setExpressType picks a scale width and height against a 320-wide
 * reference, and onMeasure turns them into exact specs for the children. setExpressType therefore
 * has to run before the first measure pass, since until then both scales are 0.
 */
package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tradplus.ads.base.common.TPDataManager;

import java.util.List;

public class ExpressResizeViewGroup extends FrameLayout {
    private float scaleHeight;
    private float scaleWidth;


    /**
     * Reference width of the scale: a scaleWidth of 320 fills the whole measured width, and
     * smaller values take a proportional share.
     */
    private  final float maxScaleWidth  = 320;

    public ExpressResizeViewGroup(Context context) {
        super(context);
    }

    public ExpressResizeViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressResizeViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec)
        );

        //这里宽度一定是相同的 按照宽度计算

        int expectW = (int) (getMeasuredWidth() * scaleWidth / maxScaleWidth);
        // Height keeps the scaleHeight:scaleWidth ratio. For example, at 1080 px wide the default
        // 320x160 gives expectW 1080 and realH 540, while a 120x78 scale gives expectW 405 and
        // realH 263.
        int realH = (int) (scaleHeight * expectW / scaleWidth);
        int realHeightSpec = MeasureSpec.makeMeasureSpec(realH, MeasureSpec.EXACTLY);

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(expectW, MeasureSpec.EXACTLY),
                realHeightSpec
        );
    }

    public void setExpressType(TPPayloadInfo.SeatBid.BidCn bidInfo, int expressType) {
        int deviceWidth = TPDataManager.getInstance().getWidthPixels();
        float sWidth = maxScaleWidth;
        float sHeight = 160;
        // Types 3, 4 and any unknown type keep 320x160; types 1 and 2 use a 120-wide scale whose
        // height follows the screen height.
        switch (expressType) {
            case 1:
            case 2:
                sWidth = 120;
                sHeight = resizeHeight();
                break;
            case 3:
            case 4:
            default:
                break;
            case 5:
                sWidth = maxScaleWidth;
                sHeight = 68;
                if (bidInfo != null) {
                    TPPayloadInfo.SeatBid.BidCn.Ad ad = bidInfo.getAd();
                    if (ad == null) {
                        // A missing ad keeps 320x68, as with a null bid.
                        break;
                    }

                    List<TPPayloadInfo.SeatBid.BidCn.Ad.Images> imgList = ad.getImages();

                    if (imgList != null && imgList.size() >= 3) {
                        sWidth = maxScaleWidth;
                        sHeight = 68;
                    } else {
                        // fewer than three images: use the single-image scale
                        sWidth = 120;
                        sHeight = resizeHeight();
                    }
                }

                break;
        }

        scaleWidth = sWidth;
        scaleHeight = sHeight;
    }

    public float resizeHeight() {
        int deviceHeight = TPDataManager.getInstance().getHeightPixels();

        // The arithmetic is integer before conversion to float, so a 2400 px screen gives 187200 /
        // 2090 = 89.
        return 78 * deviceHeight / 2090;
    }


}
