// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (the library is not available here).
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
	private final AddressComponent addressDetail;

	public ReverseGeoCodeResult(AddressComponent addressDetail) {
		this.addressDetail = addressDetail;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/**
	 * Baidu's AddressComponent also has streetNumber; this stub lacks it.
	 */
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;

		public AddressComponent() {
		}

		public AddressComponent(String province, String city, String district, String street) {
			this.province = province;
			this.city = city;
			this.district = district;
			this.street = street;
		}
	}
}
