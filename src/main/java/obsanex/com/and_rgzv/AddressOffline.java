/*
 * Room entity for the addressOffline table: an id key, four array* text columns, two int counters
 * and four name/number text fields, each exposed through a getter and setter pair. The array*
 * values are held as single Strings, so how a list is encoded in that text is decided by whoever
 * writes and reads them, not by this class.
 */
package obsanex.com.and_rgzv;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "addressOffline")
public class AddressOffline {
    /**
     * Manually assigned primary key; with no autoGenerate an unset id is 0, so two rows left unset
     * would collide on the same key.
     */
    @PrimaryKey private int id;

    /**
     * Stored as a single text column, because Room keeps no array type here and no type converter
     * appears; callers must encode and decode the list themselves.
     */
    private String arrayOpstine;
    private String arrayBrojevi;
    private String arrayUlice;
    private String arrayNaselja;
    /**
     * Primitive ints, so these columns are never null and read 0 until a setter runs.
     */
    private int broj_opstine;
    private int broj_naselja;

    /**
     * Plain text fields, nullable, independent of the array* columns above; nothing here keeps the
     * two in step.
     */
    private String ime_opstine;
    private String ime_naselja;
    private String ime_ulice;
    private String broj_ulice;


    /**
     * Empty constructor that Room uses before filling the fields through the setters.
     */
    public AddressOffline() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArrayOpstine() {
        return arrayOpstine;
    }

    public void setArrayOpstine(String arrayOpstine) {
        this.arrayOpstine = arrayOpstine;
    }

    public String getArrayBrojevi() {
        return arrayBrojevi;
    }

    public void setArrayBrojevi(String arrayBrojevi) {
        this.arrayBrojevi = arrayBrojevi;
    }

    public String getArrayUlice() {
        return arrayUlice;
    }

    public void setArrayUlice(String arrayUlice) {
        this.arrayUlice = arrayUlice;
    }

    public String getArrayNaselja() {
        return arrayNaselja;
    }

    public void setArrayNaselja(String arrayNaselja) {
        this.arrayNaselja = arrayNaselja;
    }

    public int getBroj_opstine() {
        return broj_opstine;
    }

    public void setBroj_opstine(int broj_opstine) {
        this.broj_opstine = broj_opstine;
    }

    public int getBroj_naselja() {
        return broj_naselja;
    }

    public void setBroj_naselja(int broj_naselja) {
        this.broj_naselja = broj_naselja;
    }


    public String getIme_opstine() {
        return ime_opstine;
    }

    public void setIme_opstine(String ime_opstine) {
        this.ime_opstine = ime_opstine;
    }

    public String getIme_naselja() {
        return ime_naselja;
    }

    public void setIme_naselja(String ime_naselja) {
        this.ime_naselja = ime_naselja;
    }

    public String getIme_ulice() {
        return ime_ulice;
    }

    public void setIme_ulice(String ime_ulice) {
        this.ime_ulice = ime_ulice;
    }

    public String getBroj_ulice() {
        return broj_ulice;
    }

    public void setBroj_ulice(String broj_ulice) {
        this.broj_ulice = broj_ulice;
    }
}
