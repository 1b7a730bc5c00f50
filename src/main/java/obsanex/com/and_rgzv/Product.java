/*
 * Holds one product record, built from explicit values or from a JSON object, that can be passed
 * between Android components as a Parcelable. Both public constructors take the unit of measure as
 * a Unit and keep only its name string, next to the separate unit id. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order: id, name, unit id,
 * noclasses, qrnum and unit name. CREATOR uses that private constructor to rebuild instances on
 * the receiving side.
 */
package obsanex.com.and_rgzv;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Parcelable {

    Integer id;
    String name;
    Integer unitofmeasure_id;
    Integer noclasses;
    String qrnum;
    /**
     * Holds only the unit's display name; the numeric unit id lives in unitofmeasure_id, and the
     * two setters change them independently.
     */
    String unitofmeasure;

    public Product(Integer id, String name, Integer unitofmeasure_id, Integer noclasses, String qrnum, Unit unitofmeasure) {
        this.id = id;
        this.name = name;
        this.unitofmeasure_id = unitofmeasure_id;
        this.noclasses = noclasses;
        this.qrnum = qrnum;
        this.unitofmeasure = unitofmeasure.getName();
    }
    /**
     * Every key is read with the strict getInt, getString and getJSONObject calls, so a missing
     * key or a wrong type throws JSONException instead of leaving a default; the nested
     * "unitofmeasure" object goes through Unit, and only its getName() result is kept.
     */
    public Product(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
        this.unitofmeasure_id = jsonObject.getInt("unitofmeasure_id");
        this.noclasses = jsonObject.getInt("noclasses");
        this.qrnum = jsonObject.getString("qrnum");
        this.unitofmeasure = new Unit(jsonObject.getJSONObject("unitofmeasure")).getName();
    }
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getUnitofmeasureId() {
        return unitofmeasure_id;
    }

    public void setUnitofmeasureId(Integer unitofmeasure_id) {
        this.unitofmeasure_id = unitofmeasure_id;
    }

    public String getUnitofmeasure() {
        return unitofmeasure;
    }

    public void setUnitofmeasure(String unitofmeasure) {
        this.unitofmeasure = unitofmeasure;
    }

    public String getQrnum() {
        return qrnum;
    }

    public void setQrnum(String qrnum) {
        this.qrnum = qrnum;
    }

    public Integer getNoclasses() {
        return noclasses;
    }

    public void setNoclasses(Integer noclasses) {
        this.noclasses = noclasses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in the private Parcel constructor below.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.unitofmeasure_id);
        dest.writeInt(this.noclasses);
        dest.writeString(this.qrnum);
        dest.writeString(this.unitofmeasure);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; changing one side alone shifts every
     * later field.
     */
    private Product(Parcel in){
        this.id = in.readInt();
        this.name = in.readString();
        this.unitofmeasure_id = in.readInt();
        this.noclasses = in.readInt();
        this.qrnum = in.readString();
        this.unitofmeasure = in.readString();
    }

    /**
     * Required by Parcelable so the framework can recreate a Product from a Parcel, or allocate an
     * array of them.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>(){

        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }

    };
}
