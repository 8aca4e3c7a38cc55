package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieveOptions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Thumbnail addresses and the placeholder images of the results tables: defaultImage stands in
 * for a thumbnail until it is downloaded, smallCameraImage marks an item that has a picture when
 * thumbnails are not shown.
 */
public class EbayImages {
    private static final String THUMBS_URL_PREFIX = "http://thumbs.ebaystatic.com/";

    public static ImageIcon defaultImage;
    public static ImageIcon smallCameraImage;
    private static int defaultImageHeight;

    /**
     * Builds the placeholders, the default one as high as the thumbnails currently shown.
     */
    public static synchronized void setupDefaultImage() {
        // The width is 4:3 of the height: 96 high gives 128 wide, and 140 high gives 186 wide (the
        // division rounds down).
        int height = AuctionSieveOptions.getInstance().largeThumbnailImages ? 140 : 96;
        // Rebuilt only when the thumbnail size option has changed the height.
        if (defaultImage == null || defaultImageHeight != height) {
            BufferedImage image = new BufferedImage(height * 4 / 3, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(235, 235, 235));
            g.fillRect(0, 0, image.getWidth() - 1, height - 1);
            g.setColor(Color.lightGray);
            // The outline covers the image's outermost pixels, drawn over the fill.
            g.drawRect(0, 0, image.getWidth() - 1, height - 1);
            g.dispose();
            defaultImage = new ImageIcon(image);
            defaultImageHeight = height;
        }
        // Built once, because its size does not depend on the options.
        if (smallCameraImage == null) {
            BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.darkGray);
            g.fillRect(0, 3, 16, 9);
            g.fillRect(3, 1, 5, 2);
            g.setColor(Color.white);
            g.fillOval(5, 5, 6, 6);
            g.dispose();
            smallCameraImage = new ImageIcon(image);
        }
    }

    /**
     * The large thumbnail of an image id as the result pages give it.
     */
    public static String getBigImageUrl(String imageId) {
        // For example, "abc" gives THUMBS_URL_PREFIX + "m/abc/140.jpg".
        return THUMBS_URL_PREFIX + "m/" + imageId + "/140.jpg";
    }

    /**
     * The small thumbnail of an item, by the item's id.
     */
    public static String getSmallImageUrl(String itemId) {
        // For example, 123 gives THUMBS_URL_PREFIX + "pict/123.jpg".
        return THUMBS_URL_PREFIX + "pict/" + itemId + ".jpg";
    }
}
