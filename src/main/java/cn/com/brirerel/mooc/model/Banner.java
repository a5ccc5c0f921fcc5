package cn.com.brirerel.mooc.model;

import java.io.Serializable;

/**
 * The home page's carousel.
 */
public class Banner {

    /**
     * One slide: the picture, the page a tap opens and the caption.
     */
    public static class BannerBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String imageUrl;
        private final String url;
        private final String title;

        public BannerBean(String imageUrl, String url, String title) {
            this.imageUrl = imageUrl;
            this.url = url;
            this.title = title;
        }

        /** The picture's address (carousel_url). */
        public String getImageUrl() {
            return imageUrl;
        }

        /** The page a tap opens (carousel_page_url). */
        public String getUrl() {
            return url;
        }

        /** The caption (carousel_instruction). */
        public String getTitle() {
            return title;
        }
    }
}
