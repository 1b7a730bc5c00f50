/*
 * Checks that a Household and a Product, built from JSON, write to and read back from an Android
 * Parcel without loss. It compares the marshalled bytes of each object with those of its copy, and
 * checks one field of each copy.
 */
package obsanex.com.and_rgzv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ParcelTest {

    /**
     * The marshalled bytes of one write, used to compare two objects field by field in write
     * order.
     */
    private static byte[] bytes(Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    private static <T> T copy(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Rewinds to the start, since reading would otherwise begin after the written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** A Household and a Product built from JSON come back equal through a Parcel. */
    @Test
    public void householdAndProductSurviveAParcel() throws Exception {
        // org.json accepts unquoted keys and single quotes, which keeps this input short.
        JSONObject h = new JSONObject("{id:4,name:'Petrović',countryside:'Zemun',place:'Beograd',street:'Glavna',"
                + "latitude:44.84,longitude:20.41,streethousehold:'Glavna 12',latitudehousehold:44.85,"
                + "longitudehousehold:20.42,mailbox:'11080',mb:'123',pib:'456',jmbg:'789',personalid:'P1',"
                + "passwordregisternumber:'R2',householdnumber:'H3',currentaccount:'160-1',phone:'011',"
                + "phonesms:'064',email:'p@example.rs',qrnum:'Q9',comment:'ok',smsprint:1}");
        Household household = new Household(h);
        Household householdCopy = copy(household, Household.CREATOR);
        // Equal bytes mean every written field came back and is written again in the same order.
        assertArrayEquals(bytes(household), bytes(householdCopy));
        assertEquals("Glavna 12", householdCopy.getStreethousehold());

        Product product = new Product(new JSONObject("{id:7,name:'Pšenica',unitofmeasure_id:2,noclasses:3,qrnum:'Q1',"
                + "unitofmeasure:{name:'kg'}}"));
        Product productCopy = copy(product, Product.CREATOR);
        assertArrayEquals(bytes(product), bytes(productCopy));
        // The copy's unit of measure is the name from the nested unitofmeasure object.
        assertEquals("kg", productCopy.getUnitofmeasure());
    }
}
