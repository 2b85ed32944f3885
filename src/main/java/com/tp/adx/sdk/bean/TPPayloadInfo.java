/*
 * Models the inner ADX bid response as nested classes. The top level holds ids, a list of SeatBid
 * and an Ext; each SeatBid holds one BidCn, and each BidCn carries the creative (Ad), its target
 * urls (Action), an interaction type, lists of tracking urls and details of an app to download.
 * Ext holds rendering and splash settings for the whole response. The classes have getters only,
 * so the ad code reads their values but cannot change them; keys missing from the JSON leave null
 * objects and zero numbers, which is why readers such as TPInnerMediaView check each level for
 * null.
 */
package com.tp.adx.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The bid response of the inner ADX, filled from its JSON by field name. Serializable, so it can
 * travel in an Intent to the landing page.
 */
public class TPPayloadInfo implements Serializable {
    private String id;
    private String bidid;
    /**
     * A list, so one response can carry several SeatBid; the field is null when the key is
     * missing.
     */
    private List<SeatBid> seatbid;
    private Ext ext;

    public String getId() {
        return id;
    }

    public String getBidid() {
        return bidid;
    }

    public List<SeatBid> getSeatbid() {
        return seatbid;
    }

    public Ext getExt() {
        return ext;
    }

    /**
     * Wraps exactly one BidCn under the key bidcn.
     */
    public static class SeatBid implements Serializable {
        private BidCn bidcn;

        public BidCn getBidcn() {
            return bidcn;
        }

        /**
         * Every nested class implements Serializable because Java serialization walks each field;
         * a new field of a type that is not serializable would make writing the response into an
         * Intent fail, and the List objects held must be serializable too.
         */
        public static class BidCn implements Serializable {
            /**
             * A bid can have both a video and images; TPInnerMediaView plays the video when its
             * url is set and uses the images only when it is not.
             */
            private Ad ad;
            private Action action;
            // 2 landing page, 3 app download, 4 deeplink, 5 WeChat mini program, 6 quick app
            private int interact_type;
            /**
             * Tracking urls come as lists, so one event can have several urls or none; a missing
             * key gives null, not an empty list.
             */
            private Tracking tracking;
            private Downloadapp downloadapp;

            public Ad getAd() {
                return ad;
            }

            public Action getAction() {
                return action;
            }

            public int getInteract_type() {
                return interact_type;
            }

            public Tracking getTracking() {
                return tracking;
            }

            public Downloadapp getDownloadapp() {
                return downloadapp;
            }

            public static class Ad implements Serializable {
                // 1 and 4 are ready at once, 2 needs its video downloaded first
                private int adtype;
                private Video video;
                /**
                 * The first image is the picture shown when there is no video, and template 5 uses
                 * three of them.
                 */
                private List<Images> images;
                /**
                 * The icon reuses the Images type and holds a single url.
                 */
                private Images icon;
                private String title;
                private String desc;
                private String cta;

                public int getAdtype() {
                    return adtype;
                }

                public Video getVideo() {
                    return video;
                }

                public List<Images> getImages() {
                    return images;
                }

                public Images getIcon() {
                    return icon;
                }

                public String getTitle() {
                    return title;
                }

                public String getDesc() {
                    return desc;
                }

                public String getCta() {
                    return cta;
                }

                public static class Video implements Serializable {
                    /**
                     * The player finds the cached file through a key derived from this url, so the
                     * cache lookup depends on the exact same string that was used when the file
                     * was stored.
                     */
                    private String url;

                    public String getUrl() {
                        return url;
                    }
                }

                public static class Images implements Serializable {
                    private String url;

                    public String getUrl() {
                        return url;
                    }
                }
            }

            /**
             * One url for each kind of target; which one a tap uses follows interact_type, and
             * wxoid and wxp are kept as sent.
             */
            public static class Action implements Serializable {
                private String landingpage_url;
                private String deeplink_url;
                private String app_download_url;
                private String quick_app_url;
                private String wxoid;
                private String wxp;

                public String getLandingpage_url() {
                    return landingpage_url;
                }

                public String getDeeplink_url() {
                    return deeplink_url;
                }

                public String getApp_download_url() {
                    return app_download_url;
                }

                public String getQuick_app_url() {
                    return quick_app_url;
                }

                public String getWxoid() {
                    return wxoid;
                }

                public String getWxp() {
                    return wxp;
                }
            }

            /**
             * Each field is a list of urls, and the getters return the stored list itself, so
             * changes made to it show up in this object.
             */
            public static class Tracking implements Serializable {
                private List<String> nurl;
                private List<String> lurl;
                private List<String> impurl;
                private List<String> clkurl;
                private Em em;

                public List<String> getNurl() {
                    return nurl;
                }

                public List<String> getLurl() {
                    return lurl;
                }

                public List<String> getImpurl() {
                    return impurl;
                }

                public List<String> getClkurl() {
                    return clkurl;
                }

                public Em getEm() {
                    return em;
                }

                /**
                 * Lists of urls keyed by event; the video lists line up with the moments
                 * TPInnerMediaView reports: start, 25, 50 and 75 percent, and completion.
                 */
                public static class Em implements Serializable {
                    private List<String> deeplink_attempt;
                    private List<String> app_invoke_success;
                    private List<String> wx_invoke_attempt;
                    private List<String> wx_invoke_success;
                    private List<String> download_start;
                    private List<String> download_finish;
                    private List<String> video_play;
                    private List<String> video_one_quarter;
                    private List<String> video_one_half;
                    private List<String> video_three_quarter;
                    private List<String> video_over;

                    public List<String> getDeeplink_attempt() {
                        return deeplink_attempt;
                    }

                    public List<String> getApp_invoke_success() {
                        return app_invoke_success;
                    }

                    public List<String> getWx_invoke_attempt() {
                        return wx_invoke_attempt;
                    }

                    public List<String> getWx_invoke_success() {
                        return wx_invoke_success;
                    }

                    public List<String> getDownload_start() {
                        return download_start;
                    }

                    public List<String> getDownload_finish() {
                        return download_finish;
                    }

                    public List<String> getVideo_play() {
                        return video_play;
                    }

                    public List<String> getVideo_one_quarter() {
                        return video_one_quarter;
                    }

                    public List<String> getVideo_one_half() {
                        return video_one_half;
                    }

                    public List<String> getVideo_three_quarter() {
                        return video_three_quarter;
                    }

                    public List<String> getVideo_over() {
                        return video_over;
                    }
                }
            }

            /**
             * Text and links about the app behind a download ad, all kept as strings exactly as
             * sent.
             */
            public static class Downloadapp implements Serializable {
                private String app_name;
                private String app_icon;
                private String app_version;
                private String advertiser_name;
                private String app_intro;
                private String privacy_agreement;
                private String permissions_url;

                public String getApp_name() {
                    return app_name;
                }

                public String getApp_icon() {
                    return app_icon;
                }

                public String getApp_version() {
                    return app_version;
                }

                public String getAdvertiser_name() {
                    return advertiser_name;
                }

                public String getApp_intro() {
                    return app_intro;
                }

                public String getPrivacy_agreement() {
                    return privacy_agreement;
                }

                public String getPermissions_url() {
                    return permissions_url;
                }
            }
        }
    }

    /**
     * Settings at the level of the response, next to the per-bid data in seatbid.
     */
    public static class Ext implements Serializable {
        /**
         * The field name render_style is the JSON key; the class name AppRenderStye takes no part
         * in the matching.
         */
        private AppRenderStye render_style;
        private CnSplashConfig cn_splash_config;

        public AppRenderStye getRender_style() {
            return render_style;
        }

        public CnSplashConfig getCn_splash_config() {
            return cn_splash_config;
        }

        public static class AppRenderStye implements Serializable {
            // seconds
            private int endcard_close_time;
            // seconds
            private int video_skip_time;
            // 2: the whole video is clickable
            private int video_click_area;
            private int skip_btn_ratio;
            // 1 lprt, 2 ltrp, 3 updt, 4 utdp, 5 three pictures
            private int template_render_type;

            public int getEndcard_close_time() {
                return endcard_close_time;
            }

            public int getVideo_skip_time() {
                return video_skip_time;
            }

            /**
             * Only the value 2 has a stated meaning; 0 means the key was missing.
             */
            public int getVideo_click_area() {
                return video_click_area;
            }

            public int getSkip_btn_ratio() {
                return skip_btn_ratio;
            }

            /**
             * TPInnerMediaView shows ThirdPicView only for 5 with at least three images; any other
             * value falls back to the first image.
             */
            public int getTemplate_render_type() {
                return template_render_type;
            }
        }

        /**
         * Splash settings; each int is 0 when its key is missing, and 0 matches none of the listed
         * click_type or sway_type values.
         */
        public static class CnSplashConfig implements Serializable {
            // 1 jump button, 2 shake, 3 slide
            private int click_type;
            // 2: the whole layout is clickable
            private int click_area;
            // 1: a gentle shake is enough
            private int sway_type;
            // dp
            private int slide_up_distance;
            // seconds the splash counts down before it closes
            private int skip_time;

            public int getClick_type() {
                return click_type;
            }

            public int getClick_area() {
                return click_area;
            }

            public int getSway_type() {
                return sway_type;
            }

            /**
             * Touch events report pixels, so a reader has to scale this dp value by the display
             * density before comparing it with finger movement.
             */
            public int getSlide_up_distance() {
                return slide_up_distance;
            }

            /**
             * Seconds as sent; this is separate from TPAdOptions.skipTime and
             * TPFullScreenInfo.skipTime.
             */
            public int getSkip_time() {
                return skip_time;
            }
        }
    }
}
