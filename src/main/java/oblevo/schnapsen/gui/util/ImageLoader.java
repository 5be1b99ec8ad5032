/*
 * Loads the card and barrel PNG images listed in name, scales each one by a requested factor in
 * repeated steps, and returns them by name. loadAndScaleImages finds each file at imgResourceBase
 * + dir + name + ".png" and passes it through getScaledInstance. It then works out the scaled
 * image size, the border and the inner card sizes that the getters report. Those getters return 0
 * until such a load has run. The deprecated loaders search the file system instead, looking in up
 * to five parent folders. getImage reads the shared image array, so it only returns images after a
 * loader has filled that array.
 */
package oblevo.schnapsen.gui.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class ImageLoader {
	public static final int DEBUG = 0;

	/**
	 * Each folder ends in a slash because the image name is appended directly after it.
	 */
	public static final String PIATNIK_FR_DIR = "392x611/fr/";
	public static final String PIATNIK_DD_DIR = "392x611/dd/";
	
	public static final int PIATNIK_CARDIMG_HEIGHT = 611;
	public static final int PIATNIK_CARDIMG_WIDTH = 392;
	
	public static final int PIATNIK_BARRELIMG_HEIGHT = 180;
	
	public static final int PIATNIK_IMG_BORDER = 10;

	/**
	 * The card size is the image size minus the border on both sides: 611 - 2*10 = 591 and 392 -
	 * 2*10 = 372. The barrel height is 180 - 20 = 160.
	 */
	public static final int PIATNIK_CARD_HEIGHT = PIATNIK_CARDIMG_HEIGHT - 2*PIATNIK_IMG_BORDER;
	public static final int PIATNIK_CARD_WIDTH = PIATNIK_CARDIMG_WIDTH - 2*PIATNIK_IMG_BORDER;
	
	public static final int PIATNIK_BARREL_HEIGHT = PIATNIK_BARRELIMG_HEIGHT - 2*PIATNIK_IMG_BORDER;
	
	/**
	 * Index order matters. getImage finds images by position here. Index 0 is the file the
	 * file-based loaders check first and supplies the card image sizes. Index 21, the first barrel
	 * entry, supplies the barrel image height.
	 */
	public final static String[] name = {
		"BB",
		"PA", "PZ", "PK", "PD", "PB",
		"HA", "HZ", "HK", "HD", "HB",
		"KA", "KZ", "KK", "KD", "KB",
		"TA", "TZ", "TK", "TD", "TB",
		// barrels
		"P", "H", "K", "T"
	};
	
	/**
	 * Sizes in pixels, set by the scaling loaders. The constructor and loadImages leave them at 0.
	 */
	private int imgCardHeight;
	private int imgCardWidth;

	private int imgBarrelHeight;
	
	private int imgBorder;
	
	private int cardHeight;
	private int cardWidth;

	private int barrelHeight;
	
	/**
	 * One slot per entry of name, in the same order.
	 */
	private BufferedImage[] image;
	
	private URL myBase = this.getClass().getResource("ImageLoader.class");
	/**
	 * Everything before the first "oblevo/" in this class file's URL is kept, so the images folder
	 * is resolved next to the package root. If the URL has no "oblevo/", the whole URL is kept.
	 */
	private String imgResourceBase =
			myBase.toString().split("oblevo/")[0] +
		"resources/schnapsen/gui/images/";
	
	/**
	 * Quality hints applied to every intermediate drawing step in getScaledInstance.
	 */
	private RenderingHints rhints;
	
	// scaled images already loaded or not
	private boolean loaded;
	
	public ImageLoader() {
		image = new BufferedImage[name.length];
		
        rhints = new RenderingHints(
        		RenderingHints.KEY_ALPHA_INTERPOLATION,
        		RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
         rhints.put(
        		RenderingHints.KEY_COLOR_RENDERING,
        		RenderingHints.VALUE_COLOR_RENDER_QUALITY);
         rhints.put(
        		RenderingHints.KEY_INTERPOLATION,
        		RenderingHints.VALUE_INTERPOLATION_BILINEAR);
         rhints.put(
        		RenderingHints.KEY_RENDERING,
        		RenderingHints.VALUE_RENDER_QUALITY);

			imgCardHeight = 0;
			imgCardWidth = 0;

			imgBarrelHeight = 0;
			
			imgBorder = 0;
			
			cardHeight = 0;
			cardWidth = 0;

			barrelHeight = 0;
			
			loaded = false;

	}

	/**
	 * Replaces the derived base. The string is used as a plain prefix, so it needs a trailing
	 * separator unless dir starts with one.
	 */
	public void  setResourcesBase(URL base) {
		imgResourceBase = base.toString(); 
	}
	
	public int getImgCardHeight() {
		return imgCardHeight;
	}

	public int getImgCardWidth() {
		return imgCardWidth;
	}

	public int getImgBarrelHeight() {
		return imgBarrelHeight;
	}

	public int getImgBorder() {
		return imgBorder;
	}

	public int getCardHeight() {
		return cardHeight;
	}

	public int getCardWidth() {
		return cardWidth;
	}
	
	public int getBarrelHeight() {
		return barrelHeight;
	}
	
	
	/**
	 * 
	 * @param dir the directory to load from
	 * @return true if images dir. are found, else false
	 */
	@Deprecated
	public boolean loadImages(String dir) {
		int n = 0;
		StringBuffer backdirs = new StringBuffer();
		File fulldir = new File(myBase.getFile()+dir);
		// Tries dir under the class file's path, then with one to five "../" prefixes. The
		// post-increment test n++ < 5 allows exactly five extra attempts.
		while (!testDirectory(fulldir) && n++ < 5) {
			backdirs.append("../");
			fulldir = new File(myBase.getFile()+backdirs + dir);		
		}
		if (!testDirectory(fulldir)) {
			return false;
		}
		
		// check for sure file
		File file = new File(fulldir, name[0] + ".png");
		if (!file.isFile() || !file.canRead()) {
			return false;
		}
		
		// Images are stored unscaled, and the size fields and loaded flag are left alone. One
		// failed read returns false, and the slots read before it stay filled.
		try {
			for (n = 0; n < name.length; n++) {
				file = new File(fulldir, name[n] + ".png");
				image[n] = ImageIO.read(file);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * 
	 * @param dir the directory to load from
	 * @param scaling a multiplier for the original image to modify it 
     * @return true if images dir. are found, else false
	 */
	@Deprecated
	public boolean loadAndScaleImages_filebased(String dir, float scaling) {
		int n = 0;
		StringBuffer backdirs = new StringBuffer();
		File fulldir;
		// Without a class URL, dir is resolved against the working directory.
		if (myBase != null) {
			fulldir = new File(myBase.getFile()+dir);
		}
		else {
			fulldir = new File(dir);
		}
		while (!testDirectory(fulldir) && n++ < 5) {
			backdirs.append("../");
			if (myBase != null) {
				fulldir = new File(myBase.getFile()+backdirs + dir);
			}
			else {
				fulldir = new File(backdirs + dir);
			}
		}
		if (!testDirectory(fulldir)) {
			loaded = false;
			return false;
		}
		
		// check for sure file
		File file = new File(fulldir, name[0] + ".png");
		if (!file.isFile() || !file.canRead()) {
			loaded = false;
			return false;
		}
		
		for (n = 0; n < name.length; n++) {
			file = new File(fulldir, name[n] + ".png");
			BufferedImage tmp;
			try {
				tmp = ImageIO.read(file);
			} catch (IOException ex) {
				ex.printStackTrace();
				loaded = false;
				return false;
			}
			image[n] = getScaledInstance(tmp, scaling, rhints, 1.5f);
		}
		imgCardHeight = image[0].getHeight();
		imgCardWidth = image[0].getWidth();

		imgBarrelHeight = image[21].getHeight();
		
		imgBorder = Math.round(PIATNIK_IMG_BORDER * scaling);
		cardHeight = imgCardHeight - 2*imgBorder;
		cardWidth = imgCardWidth - 2*imgBorder;
		
		barrelHeight = imgBarrelHeight - 2*imgBorder;
		loaded = true;
		return true;
	}
	
	/**
	 * 
	 * @param dir the directory to load from
	 * @param scaling a multiplier for the original image to modify it
	 * 
	 * @deprecated not working as expected
	 * @return true if images dir. are found, else false
	 */
	@Deprecated
	public boolean loadAndScaleImages_nonfunc(String dir, float scaling) {
		URL fullbase = null;
		try {
			System.err.println("Trying to set URL to: " + myBase + dir);
			fullbase = new URL(myBase.toString() + dir);
		} catch (MalformedURLException e) {
			loaded = false;
			System.err.println("Error setting URL to: " + myBase + dir);
			e.printStackTrace();
		}
		URL fullurl = null;
		for (int n = 0; n < name.length; n++) {
			try {
				fullurl = new URL(fullbase.toString() + name[n] + ".png");
			} catch (MalformedURLException e) {
				loaded = false;
				System.err.println("Error setting URL to: " + fullbase + name[n] + ".png");
				e.printStackTrace();
			} 
			BufferedImage tmp;
			try {
				tmp = ImageIO.read(fullurl);
			} catch (IOException ex) {
				loaded = false;
				ex.printStackTrace();
				return false;
			}
			image[n] = getScaledInstance(tmp, scaling, rhints, 1.5f);
		}
		imgCardHeight = image[0].getHeight();
		imgCardWidth = image[0].getWidth();

		imgBarrelHeight = image[21].getHeight();
		
		imgBorder = Math.round(PIATNIK_IMG_BORDER * scaling);
		cardHeight = imgCardHeight - 2*imgBorder;
		cardWidth = imgCardWidth - 2*imgBorder;
		
		barrelHeight = imgBarrelHeight - 2*imgBorder;
		loaded = true;
		return true;
	}

	/**
	 * 
	 * @param dir the directory to load from
	 * @param scaling a multiplier for the original image to modify it
	 * 
	 * @return true if images dir. are found, else false
	 * @throws IOException 
	 * @throws MalformedURLException 
	 */
	public boolean loadAndScaleImages(String dir, float scaling)
			throws MalformedURLException, IOException {
		// Turns off ImageIO's disk cache for stream reads. The setting is global for ImageIO, not
		// per loader.
		ImageIO.setUseCache(false);
		// A malformed URL or a read error propagates as an exception, so this method either
		// returns true or throws. Slots read before the failure keep their new images.
		for (int n = 0; n < name.length; n++) {
			String imgString = imgResourceBase + dir + name[n] + ".png";
			URL imgURL;
			imgURL = new URL (imgString);
			BufferedImage tmp = ImageIO.read(imgURL);
			image[n] = getScaledInstance(tmp, scaling, rhints, 1.5f);
		}
		// Sizes come from the scaled images. Example at scaling 0.5: the 392x611 card image
		// becomes 196x306 and the border becomes round(10*0.5) = 5, so the card is 186x296. The
		// 180-high barrel image at index 21 becomes 90, giving barrelHeight 80.
		imgCardHeight = image[0].getHeight();
		imgCardWidth = image[0].getWidth();

		imgBarrelHeight = image[21].getHeight();
		
		imgBorder = Math.round(PIATNIK_IMG_BORDER * scaling);
		cardHeight = imgCardHeight - 2*imgBorder;
		cardWidth = imgCardWidth - 2*imgBorder;
		
		barrelHeight = imgBarrelHeight - 2*imgBorder;
		loaded = true;
		return true;
	}

	/**
	 * Resizes by repeated redraws. Each pass changes both sides by the factor step, clamps at the
	 * target and draws the previous result with rhints into a new ARGB image, until width and
	 * height both match the target. The direction is chosen from height alone, and an equal height
	 * returns the input unchanged. Upscaling 392x611 by 2 with step 1.5 gives 588x916, then clamps
	 * to 784x1222. Downscaling by 0.5 gives 261x407, then clamps to 196x306.
	 */
	public static BufferedImage getScaledInstance(
			BufferedImage img, float scaling, RenderingHints rhints, float step) {
		BufferedImage ret = img;
		BufferedImage tmp;
		
		int targetHeight = Math.round(img.getHeight() * scaling);
		int targetWidth = Math.round(img.getWidth() * scaling);

		int w;
		int h;
		if (targetHeight > img.getHeight()) {		// up
			w = img.getWidth();
			h = img.getHeight();
			do {
				// The compound assignment truncates the float product back to int.
				w *= step;
				if (w > targetWidth) w = targetWidth;
				h *= step;
				if (h > targetHeight) h = targetHeight;
				tmp = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = tmp.createGraphics();
				g2.setRenderingHints(rhints);
				g2.drawImage(ret, 0, 0, w, h, null);
				g2.dispose();
				ret = tmp;
			} while (w != targetWidth || h != targetHeight);
		}
		else if (targetHeight == img.getHeight()) {	// nothing
			return ret;
		}
		else {										// down
			w = img.getWidth();
			h = img.getHeight();
			do {
				w /= step;
				if (w < targetWidth) w = targetWidth;
				h /= step;
				if (h < targetHeight) h = targetHeight;
				tmp = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = tmp.createGraphics();
				g2.setRenderingHints(rhints);
				g2.drawImage(ret, 0, 0, w, h, null);
				g2.dispose();
				ret = tmp;
			} while (w != targetWidth || h != targetHeight);
		}
		return ret;
	}
	
	/**
	 * True only after a scaling loader has finished. loadImages never sets it.
	 */
	public boolean loadedAndScaled() {
		return loaded;
	}
	
	/**
	 * The slot is found by position in name. An unknown name gives index -1, so the array access
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public BufferedImage getImage(String img) {
		int i = Arrays.asList(name).indexOf(img);
		return image[i];
	}

	/**
	 * The directory must exist and be readable.
	 */
	private boolean testDirectory(File dir) {
		if (!dir.isDirectory()) return false;
		if (!dir.canRead()) return false;
		return true;
	}
}
