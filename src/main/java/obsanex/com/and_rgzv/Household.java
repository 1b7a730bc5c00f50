/*
 * Holds one household record: name, place and street text, two coordinate pairs, identity and
 * contact strings, and the id and smsprint numbers. A record is built from explicit arguments or
 * from a JSONObject whose keys match the field names. It crosses Android component boundaries as a
 * Parcelable: writeToParcel emits the fields in a fixed order and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order. The getters and setters only read
 * and replace single fields.
 */
package obsanex.com.and_rgzv;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Household implements Parcelable {
    /**
     * Boxed types let id, smsprint and the coordinates hold null, but writeToParcel unboxes them,
     * so any of them being null makes parcelling throw NullPointerException.
     */
    Integer id;
    String name;
    String countryside;
    String place;
    String street;
    Double latitude;
    Double longitude;
    String streethousehold;
    /**
     * A second coordinate pair kept separate from latitude/longitude; nothing here links or checks
     * the two.
     */
    Double latitudehousehold;
    Double longitudehousehold;
    String mailbox;
    String mb;
    String pib;
    String jmbg;
    String personalid;
    String passwordregisternumber;
    String householdnumber;
    String currentaccount;
    String phone;
    String phonesms;
    String email;
    String qrnum;
    String comment;
    Integer smsprint;

   /**
    * Stores every argument as given with no checks. A null for id, smsprint or any Double is
    * accepted here but fails later in writeToParcel.
    */
   public Household(Integer id, String name, String countryside, String place, String street,
                    Double latitude, Double longitude, String streethousehold, Double latitudehousehold,
                    Double longitudehousehold, String mailbox, String mb, String pib,
                    String jmbg, String personalid, String passwordregisternumber,
                    String householdnumber, String currentaccount, String phone, String phonesms,
                    String email, String qrnum, String comment, Integer smsprint) {
       this.id = id;
       this.name = name;
       this.countryside = countryside;
       this.place = place;
       this.street = street;
       this.latitude = latitude;
       this.longitude = longitude;
       this.streethousehold = streethousehold;
       this.latitudehousehold = latitudehousehold;
       this.longitudehousehold = longitudehousehold;
       this.mailbox = mailbox;
       this.mb = mb;
       this.pib = pib;
       this.jmbg = jmbg;
       this.personalid = personalid;
       this.passwordregisternumber = passwordregisternumber;
       this.householdnumber = householdnumber;
       this.currentaccount = currentaccount;
       this.phone = phone;
       this.phonesms = phonesms;
       this.email = email;
       this.qrnum = qrnum;
       this.comment = comment;
       this.smsprint = smsprint;
   }

   /**
    * Every key is required: a missing key, or a value that cannot be converted, throws
    * JSONException and no object is built. Android's org.json coerces types, so "id":"12" yields
    * 12, and a JSON null for a string key comes back as text rather than Java null. Because getInt
    * and getDouble return primitives, a record built this way never has null numbers.
    */
   public Household(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
        this.countryside = jsonObject.getString("countryside");
        this.place = jsonObject.getString("place");
        this.street = jsonObject.getString("street");
        this.latitude = jsonObject.getDouble("latitude");
        this.longitude = jsonObject.getDouble("longitude");
        this.streethousehold = jsonObject.getString("streethousehold");
        this.latitudehousehold = jsonObject.getDouble("latitudehousehold");
        this.longitudehousehold = jsonObject.getDouble("longitudehousehold");
        this.mailbox = jsonObject.getString("mailbox");
        this.mb = jsonObject.getString("mb");
        this.pib = jsonObject.getString("pib");
        this.jmbg = jsonObject.getString("jmbg");
        this.personalid = jsonObject.getString("personalid");
        this.passwordregisternumber = jsonObject.getString("passwordregisternumber");
        this.householdnumber = jsonObject.getString("householdnumber");
        this.currentaccount = jsonObject.getString("currentaccount");
        this.phone = jsonObject.getString("phone");
        this.phonesms = jsonObject.getString("phonesms");
        this.email = jsonObject.getString("email");
        this.qrnum = jsonObject.getString("qrnum");
        this.comment = jsonObject.getString("comment");
        this.smsprint = jsonObject.getInt("smsprint");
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

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getCountryside() {
        return countryside;
    }

    public void setCountryside(String countryside) {
        this.countryside = countryside;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getStreethousehold() {
        return streethousehold;
    }

    public void setStreethousehold(String streethousehold) {
        this.streethousehold = streethousehold;
    }

    public Double getLatitudehousehold() {
        return latitudehousehold;
    }

    public void setLatitudehousehold(Double latitudehousehold) {
        this.latitudehousehold = latitudehousehold;
    }

    public Double getLongitudehousehold() {
        return longitudehousehold;
    }

    public void setLongitudehousehold(Double longitudehousehold) {
        this.longitudehousehold = longitudehousehold;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getMb() {
        return mb;
    }

    public void setMb(String mb) {
        this.mb = mb;
    }

    public String getPib() {
        return pib;
    }

    public void setPib(String pib) {
        this.pib = pib;
    }

    public String getJmbg() {
        return jmbg;
    }

    public void setJmbg(String jmbg) {
        this.jmbg = jmbg;
    }

    public String getPersonalid() {
        return personalid;
    }

    public void setPersonalid(String personalid) {
        this.personalid = personalid;
    }

    public String getPasswordregisternumber() {
        return passwordregisternumber;
    }

    public void setPasswordregisternumber(String passwordregisternumber) {
        this.passwordregisternumber = passwordregisternumber;
    }

    public String getHouseholdnumber() {
        return householdnumber;
    }

    public void setHouseholdnumber(String householdnumber) {
        this.householdnumber = householdnumber;
    }

    public String getCurrentaccount() {
        return currentaccount;
    }

    public void setCurrentaccount(String currentaccount) {
        this.currentaccount = currentaccount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhonesms() {
        return phonesms;
    }

    public void setPhonesms(String phonesms) {
        this.phonesms = phonesms;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQrnum() {
        return qrnum;
    }

    public void setQrnum(String qrnum) {
        this.qrnum = qrnum;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getSmsprint() {
        return smsprint;
    }

    public void setSmsprint(Integer smsprint) {
        this.smsprint = smsprint;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcels carry no field names, so this write order must match the read order in the private
     * constructor exactly. Adding, removing or reordering a field means changing both places
     * together, or every later field is read as the wrong value. writeInt and writeDouble unbox
     * id, smsprint and the four coordinates, so each must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(countryside);
        dest.writeString(place);
        dest.writeString(street);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(streethousehold);
        dest.writeDouble(latitudehousehold);
        dest.writeDouble(longitudehousehold);
        dest.writeString(mailbox);
        dest.writeString(mb);
        dest.writeString(pib);
        dest.writeString(jmbg);
        dest.writeString(personalid);
        dest.writeString(passwordregisternumber);
        dest.writeString(householdnumber);
        dest.writeString(currentaccount);
        dest.writeString(phone);
        dest.writeString(phonesms);
        dest.writeString(email);
        dest.writeString(qrnum);
        dest.writeString(comment);
        // smsprint is written last and must stay last in the reader too.
        dest.writeInt(smsprint);
    }

    /**
     * Android finds this static field, which must be named CREATOR, to rebuild Household objects
     * from a Parcel. newArray returns an array of nulls sized for the caller to fill.
     */
    public static final Creator<Household> CREATOR = new Creator<Household>() {

        @Override
        public Household createFromParcel(Parcel source) {
            return new Household(source);
        }

        @Override
        public Household[] newArray(int size) {
            return new Household[size];
        }
    };

    /**
     * Reached only through CREATOR; reads the values back in exactly the order writeToParcel wrote
     * them. The primitive reads are autoboxed, so a record restored from a parcel never has null
     * numbers.
     */
    private Household(Parcel in) {
        id = in.readInt();
        name = in.readString();
        countryside = in.readString();
        place = in.readString();
        street = in.readString();
        // Two doubles are read here, mirroring the latitude then longitude writes; swapping either
        // side would transpose the coordinates without any error.
        latitude = in.readDouble();
        longitude = in.readDouble();
        streethousehold = in.readString();
        latitudehousehold = in.readDouble();
        longitudehousehold = in.readDouble();
        mailbox = in.readString();
        mb = in.readString();
        pib = in.readString();
        jmbg = in.readString();
        personalid = in.readString();
        passwordregisternumber = in.readString();
        householdnumber = in.readString();
        currentaccount = in.readString();
        phone = in.readString();
        phonesms = in.readString();
        email = in.readString();
        qrnum = in.readString();
        comment = in.readString();
        smsprint = in.readInt();
    }
}
