/*
 * Carries one photo taken for a report: the file it was saved to, the longitude and latitude where
 * it was taken, and its label, all fixed at construction.
 */
package obsanex.com.and_rgzv;

/**
 * A photo taken on the device for a report: its file, the position it was taken at, and the
 * label shown under it.
 */
public class Image {
    String image_name;
    double longitude;
    double latitude;
    String label;

    public Image(String image_name, double longitude, double latitude, String label) {
        this.image_name = image_name;
        this.longitude = longitude;
        this.latitude = latitude;
        this.label = label;
    }

    public String getImage_name() {
        return image_name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLabel() {
        return label;
    }
}
