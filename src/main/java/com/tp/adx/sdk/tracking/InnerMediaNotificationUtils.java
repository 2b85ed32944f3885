/*
 * Maps a video playback milestone to the matching progress-tracking URL list of a bid and fires
 * each URL through InnerTrackNotification.sendVideoProgressNotification. The shared instance holds
 * no state, so each call needs the progress value and the bid, and a missing bid, tracking block
 * or em block ends the call with nothing sent.
 */
package com.tp.adx.sdk.tracking;

import android.util.Log;

import com.tp.adx.sdk.bean.TPPayloadInfo;

import java.util.List;

public class InnerMediaNotificationUtils {
    private static InnerMediaNotificationUtils instance ;
    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static InnerMediaNotificationUtils getInstance() {
        if(instance == null){
            instance = new InnerMediaNotificationUtils();
        }
        return instance;
    }

    /**
     * 发送视频进度通知事件
     * @param progress
     * @param tempBid
     */
    public void sendProgressNotification(int progress, TPPayloadInfo.SeatBid.BidCn tempBid) {
        Log.i("InnerVastNotification","sendProgressNotification = " + progress);
        if(tempBid == null){
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking tracking = tempBid.getTracking();
        if(tracking == null){
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking.Em em = tracking.getEm();
        if(em == null){
            return;
        }
        // 0 selects video_play, and the else branch picks the quarter lists for 25, 50 and 75. Any
        // other value, 100 included, leaves the list null there, and 100 then sends video_over
        // below.
        if(progress == 0){
            List<String> list = em.getVideo_play();
            if(list != null && list.size() > 0){
                for(String url : list){
                    InnerTrackNotification.sendVideoProgressNotification(url);
                }
            }
        }else{
            List<String> list = null;
            if(progress == 25){
                list = em.getVideo_one_quarter();
            }else if(progress == 50){
                list = em.getVideo_one_half();
            }else if(progress == 75){
                list = em.getVideo_three_quarter();
            }
            if(list != null){
                for(String url : list){
                    InnerTrackNotification.sendVideoProgressNotification(url);
                }
            }
        }
        if(progress == 100){
            List<String> list = em.getVideo_over();
            if(list != null && list.size() > 0){
                for(String url : list){
                    InnerTrackNotification.sendVideoProgressNotification(url);
                }
            }
        }
    }


}
