/*
 * Checks that location value types survive a Parcel round trip through TestUtils.parcelableTester.
 * Each test sets some string fields, writes the object out and rebuilds it through its CREATOR,
 * then compares every value it set with the copy. The Region test also checks that its nested city
 * list comes back with one entry whose id and district flag match.
 */
package pl.velvolin.tests;

import android.test.InstrumentationTestCase;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.data.location.City;
import pl.velvolin.data.location.District;
import pl.velvolin.data.location.LocationHeader;
import pl.velvolin.data.location.LocationResult;
import pl.velvolin.data.location.Region;

public class LocationDataParcelalbeTest extends InstrumentationTestCase{

    /**
     * Only the four values set here are compared, so fields left unset aren't covered.
     */
    public void testlocationHeaderTester(){
        LocationHeader header = new LocationHeader();
        header.setLabel("label1");
        header.setDetails("det22");
        header.setName("name2");
        header.setRegionId("22");
        // If parcelableTester returns null because the CREATOR couldn't be read, the first getter
        // below throws instead of failing an assertion.
        LocationHeader headerNew = TestUtils.parcelableTester(header);

        assertEquals(header.getLabel(), headerNew.getLabel());
        assertEquals(header.getDetails(), headerNew.getDetails());
        assertEquals(header.getName(), headerNew.getName());
        assertEquals(header.getRegionId(), headerNew.getRegionId());
    }

    public void testCityParcelable(){
        City city = new City();
        city.setRegionId("2");
        city.setName("name");
        city.setDetails("details");
        city.setCityId("44");
        // hasDistrict is held as a string, so any text, such as tru, is expected to come back
        // unchanged.
        city.setHasDistrict("tru");
        City headerNew = TestUtils.parcelableTester(city);
        assertEquals(city.getRegionId(), headerNew.getRegionId());
        assertEquals(city.getName(), headerNew.getName());
        assertEquals(city.getDetails(), headerNew.getDetails());
        assertEquals(city.getCityId(), headerNew.getCityId());
        assertEquals(city.getHasDistrict(), headerNew.getHasDistrict());
    }

    public void testDistrict(){
        District district = new District();
        district.setRegionId("2");
        district.setName("name");
        district.setDetails("details");
        district.setCityId("44");
        // Parcels are read by position, so if districtId were written and read at different
        // positions, this value and the ones after it would come back wrong.
        district.setHasDistrict("tru");
        district.setDistrictId("distId");
        District headerNew = TestUtils.parcelableTester(district);
        assertEquals(district.getRegionId(), headerNew.getRegionId());
        assertEquals(district.getName(), headerNew.getName());
        assertEquals(district.getDetails(), headerNew.getDetails());
        assertEquals(district.getCityId(), headerNew.getCityId());
        assertEquals(district.getHasDistrict(), headerNew.getHasDistrict());
        assertEquals(district.getDistrictId(), headerNew.getDistrictId());
    }


    /**
     * LocationResult adds the boolean myLocation to the District fields, so the boolean's encoding
     * must also round-trip.
     */
    public void testLocationResult(){
        LocationResult district = new LocationResult();
        district.setRegionId("2");
        district.setName("name");
        district.setDetails("details");
        district.setCityId("44");
        district.setHasDistrict("tru");
        district.setDistrictId("distId");
        district.setMyLocation(true);
        LocationResult headerNew = TestUtils.parcelableTester(district);
        assertEquals(district.getRegionId(), headerNew.getRegionId());
        assertEquals(district.getName(), headerNew.getName());
        assertEquals(district.getDetails(), headerNew.getDetails());
        assertEquals(district.getCityId(), headerNew.getCityId());
        assertEquals(district.getHasDistrict(), headerNew.getHasDistrict());
        assertEquals(district.getDistrictId(), headerNew.getDistrictId());
        assertEquals(district.isMyLocation(), headerNew.isMyLocation());
    }

    public void testRegion(){
        Region district = new Region();
        district.setRegionId("2");
        district.setName("name");
        district.setDetails("details");
        // A one-element list is enough to show that nested City objects are written and rebuilt,
        // which an empty list wouldn't exercise.
        List<City> cities = new ArrayList<>();
        City firstCity = new City();
        firstCity.setHasDistrict("tru");
        firstCity.setCityId("33");
        cities.add(firstCity);
        district.setCities(cities);

        Region headerNew = TestUtils.parcelableTester(district);
        assertEquals(district.getRegionId(), headerNew.getRegionId());
        assertEquals(district.getName(), headerNew.getName());
        assertEquals(district.getDetails(), headerNew.getDetails());
        assertNotNull(headerNew.getCities());
        assertEquals(headerNew.getCities().size(), 1);
        // The city copied out of the list is compared field by field with the original one.
        assertEquals(firstCity.getCityId(), headerNew.getCities().get(0).getCityId());
        assertEquals(firstCity.getHasDistrict(), headerNew.getCities().get(0).getHasDistrict());
    }

}
