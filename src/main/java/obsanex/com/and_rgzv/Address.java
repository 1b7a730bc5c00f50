/*
 * Room entity for the address table: a primitive id key, an optional reportsId link, a
 * latitude/longitude pair and code and name fields for opstina, naselje and ulica plus broj. Every
 * field is read and written through plain getters and setters; Room builds rows with the empty
 * constructor and fills them through the setters.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "address")
public class Address {
    /**
     * Primary key without autoGenerate, so callers must set a distinct id before insert; an unset
     * id stays 0, and two unset rows would share that key.
     */
    @PrimaryKey private int id;

    /**
     * Boxed, unlike id, so a row may have no reportsId (null).
     */
    Integer reportsId;

    /**
     * Boxed Doubles, so either coordinate may be missing (null) rather than 0.0.
     */
    Double latitude;
    Double longitude;
    Integer opstina;
    Integer naselje;
    /**
     * Unlike the Integer codes for opstina and naselje, ulica is held as a Long.
     */
    Long ulica;
    String broj;
    String opstina_ime;
    String naselje_ime;
    String ulica_ime;

    /**
     * Room needs this no-argument constructor to create instances before calling the setters.
     */
    public Address() {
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

    public Integer getOpstina() {
        return opstina;
    }

    public void setOpstina(Integer opstina) {
        this.opstina = opstina;
    }

    public Integer getNaselje() {
        return naselje;
    }

    public void setNaselje(Integer naselje) {
        this.naselje = naselje;
    }

    public Long getUlica() {
        return ulica;
    }

    public void setUlica(Long ulica) {
        this.ulica = ulica;
    }

    public String getBroj() {
        return broj;
    }

    public void setBroj(String broj) {
        this.broj = broj;
    }

    public String getOpstina_ime() {
        return opstina_ime;
    }

    public void setOpstina_ime(String opstina_ime) {
        this.opstina_ime = opstina_ime;
    }

    public String getNaselje_ime() {
        return naselje_ime;
    }

    public void setNaselje_ime(String naselje_ime) {
        this.naselje_ime = naselje_ime;
    }

    public String getUlica_ime() {
        return ulica_ime;
    }

    public void setUlica_ime(String ulica_ime) {
        this.ulica_ime = ulica_ime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getReportsId() {
        return reportsId;
    }

    public void setReportsId(Integer reportsId) {
        this.reportsId = reportsId;
    }
}
