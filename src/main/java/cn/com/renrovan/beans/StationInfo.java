/*
 * Holds one station record as plain string properties: ids, merchant details, a service address
 * with latitude and longitude, card, vehicle and licence document fields, review status and times,
 * contact, session and driver details, plus one attached Score object. Every String field starts
 * as the empty string, so a getter returns "" rather than null until a setter stores something
 * else. Each getter and setter reads or writes exactly one field, with no checks, no conversion
 * and no effect on other fields.
 */
package cn.com.renrovan.beans;

import cn.com.renrovan.base.NotParam;

public class StationInfo {
	/**
	 * Each accessor keeps its field name verbatim after get/set, underscores included. For
	 * example, admin_id is read by getAdmin_id and written by setAdmin_id, so renaming a field
	 * needs the same change in both accessors to keep that pairing.
	 */
	private String id = "";
	private String admin_id = "";
	private String nickname = "";
	private String front_photo = "";
	private String merchant_type = "";
	private String merchant_name = "";
	private String merchant_license = "";
	private String service_address = "";
	/**
	 * Latitude and longitude are stored as text, not numbers. Nothing here parses or range-checks
	 * them, so any string, including "", is stored and returned unchanged.
	 */
	private String service_lat = "";
	private String service_lon = "";
	private String card_id = "";
	/**
	 * The card, vehicle, licence and insurance fields from here down to fire_opinion all follow
	 * the same rule: they are raw strings, default to "" and are never validated by this class.
	 */
	private String card_face_front = "";
	private String card_face_side = "";
	private String travel_face = "";
	private String plate_number = "";
	private String car_load = "";
	private String merchant_face = "";
	private String car_certificate = "";
	private String car_report = "";
	private String escort_card = "";
	private String gas_license = "";
	private String transport_license = "";
	private String insurance_face = "";
	private String fire_opinion = "";
	/**
	 * Review status and the date and time fields are raw strings too. This class never parses,
	 * formats or compares them, so their format is whatever the setter was given.
	 */
	private String examine_status = "";
	private String examine_date = "";
	private String create_time = "";
	private String approvaled_time = "";
	private String contact_phone = "";
	private String usersession = "";
	private String name = "";
	private String driver_name ="";
	private String driver_number ="";
	
	
	public String getDriver_name() {
		return driver_name;
	}

	/**
	 * Setters accept null and store it, replacing the "" default, so after setDriver_name(null)
	 * the getter returns null. The same holds for every setter in this class.
	 */
	public void setDriver_name(String driver_name) {
		this.driver_name = driver_name;
	}

	public String getDriver_number() {
		return driver_number;
	}

	public void setDriver_number(String driver_number) {
		this.driver_number = driver_number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * score is the only field that is not a String, the only one without an initializer and the
	 * only one carrying the NotParam annotation. It therefore stays null until setScore is called.
	 */
	@NotParam
	private Score score;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFront_photo() {
		return front_photo;
	}

	public void setFront_photo(String front_photo) {
		this.front_photo = front_photo;
	}

	public String getMerchant_type() {
		return merchant_type;
	}

	public void setMerchant_type(String merchant_type) {
		this.merchant_type = merchant_type;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getMerchant_license() {
		return merchant_license;
	}

	public void setMerchant_license(String merchant_license) {
		this.merchant_license = merchant_license;
	}

	public String getService_address() {
		return service_address;
	}

	public void setService_address(String service_address) {
		this.service_address = service_address;
	}

	public String getService_lat() {
		return service_lat;
	}

	public void setService_lat(String service_lat) {
		this.service_lat = service_lat;
	}

	public String getService_lon() {
		return service_lon;
	}

	public void setService_lon(String service_lon) {
		this.service_lon = service_lon;
	}

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getCard_face_front() {
		return card_face_front;
	}

	public void setCard_face_front(String card_face_front) {
		this.card_face_front = card_face_front;
	}

	public String getCard_face_side() {
		return card_face_side;
	}

	public void setCard_face_side(String card_face_side) {
		this.card_face_side = card_face_side;
	}

	public String getTravel_face() {
		return travel_face;
	}

	public void setTravel_face(String travel_face) {
		this.travel_face = travel_face;
	}

	public String getPlate_number() {
		return plate_number;
	}

	public void setPlate_number(String plate_number) {
		this.plate_number = plate_number;
	}

	public String getCar_load() {
		return car_load;
	}

	public void setCar_load(String car_load) {
		this.car_load = car_load;
	}

	public String getMerchant_face() {
		return merchant_face;
	}

	public void setMerchant_face(String merchant_face) {
		this.merchant_face = merchant_face;
	}

	public String getCar_certificate() {
		return car_certificate;
	}

	public void setCar_certificate(String car_certificate) {
		this.car_certificate = car_certificate;
	}

	public String getCar_report() {
		return car_report;
	}

	public void setCar_report(String car_report) {
		this.car_report = car_report;
	}

	public String getEscort_card() {
		return escort_card;
	}

	public void setEscort_card(String escort_card) {
		this.escort_card = escort_card;
	}

	public String getGas_license() {
		return gas_license;
	}

	public void setGas_license(String gas_license) {
		this.gas_license = gas_license;
	}

	public String getTransport_license() {
		return transport_license;
	}

	public void setTransport_license(String transport_license) {
		this.transport_license = transport_license;
	}

	public String getInsurance_face() {
		return insurance_face;
	}

	public void setInsurance_face(String insurance_face) {
		this.insurance_face = insurance_face;
	}

	public String getFire_opinion() {
		return fire_opinion;
	}

	public void setFire_opinion(String fire_opinion) {
		this.fire_opinion = fire_opinion;
	}

	public String getExamine_status() {
		return examine_status;
	}

	public void setExamine_status(String examine_status) {
		this.examine_status = examine_status;
	}

	public String getExamine_date() {
		return examine_date;
	}

	public void setExamine_date(String examine_date) {
		this.examine_date = examine_date;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getApprovaled_time() {
		return approvaled_time;
	}

	public void setApprovaled_time(String approvaled_time) {
		this.approvaled_time = approvaled_time;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getAdmin_id() {
		return admin_id;
	}

	public void setAdmin_id(String admin_id) {
		this.admin_id = admin_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsersession() {
		return usersession;
	}

	public void setUsersession(String usersession) {
		this.usersession = usersession;
	}

	/**
	 * May return null, since score has no default value.
	 */
	public Score getScore() {
		return score;
	}

	/**
	 * Stores the given reference itself, so later changes made through that Score object are
	 * visible through getScore.
	 */
	public void setScore(Score score) {
		this.score = score;
	}

}
