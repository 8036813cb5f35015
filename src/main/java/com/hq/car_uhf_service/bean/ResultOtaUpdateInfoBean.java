/*
 * Mutable record of twenty-six fields that describe one OTA ROM entry, with one getter and setter
 * per field and a toString that lists them all. Seventeen fields are Strings that stay null until
 * set. Nine are ints that default to 0, so an unset numeric field cannot be told apart from an
 * explicit zero. Nothing in the class validates, parses or relates one field to another.
 */
package com.hq.car_uhf_service.bean;

public class ResultOtaUpdateInfoBean {

    private String file_path;
    private String modify_name;
    /**
     * code is kept as a String, not a number, so leading zeros or non-digit characters survive
     * unchanged.
     */
    private String code;
    /**
     * An int that defaults to 0 when not set; the class accepts any value.
     */
    private int ver_down_type;
    /**
     * Times here are plain Strings, and no format is enforced or parsed.
     */
    private String modify_time;
    private String memo;
    /**
     * Version fields are Strings. Nothing in this class compares or parses them, so ordering
     * versions is left to callers.
     */
    private String ota_rom_version;
    private int institution_id;
    private int add_id;
    private String ota_firmware_version;
    private String ota_android_version;
    /**
     * id defaults to 0, so a record whose id was never set reads as id 0.
     */
    private int id;
    /**
     * mdSign is the only camelCase field, and toString prints it under that name.
     */
    private String mdSign;
    private String ota_rom_id;
    /**
     * This field is an int, while DataInfo keeps machine_type as a String, so moving the value
     * between the two needs a conversion.
     */
    private int machine_type;
    private int ota_rom_type;
    /**
     * Held as an int rather than a boolean; any int value is stored as given.
     */
    private int is_delete;
    private String ota_rom_name;
    private int ota_pub_type;
    /**
     * Like is_delete, this is an int flag that accepts any value, not just 0 or 1.
     */
    private int is_realgrade;
    private String ota_rom_present;
    private String modify_id;
    private String add_name;
    private String split_package_version;
    private String add_time;
    /**
     * The size is a String, so any arithmetic on it requires parsing by the caller, which fails on
     * non-numeric text.
     */
    private String ota_rom_size;

    /**
     * This getter and setter pair comes first although the field is declared last; the order has
     * no effect on behaviour.
     */
    public String getOta_rom_size() {
        return ota_rom_size;
    }

    public void setOta_rom_size(String ota_rom_size) {
        this.ota_rom_size = ota_rom_size;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getModify_name() {
        return modify_name;
    }

    public void setModify_name(String modify_name) {
        this.modify_name = modify_name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getVer_down_type() {
        return ver_down_type;
    }

    public void setVer_down_type(int ver_down_type) {
        this.ver_down_type = ver_down_type;
    }

    public String getModify_time() {
        return modify_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getOta_rom_version() {
        return ota_rom_version;
    }

    public void setOta_rom_version(String ota_rom_version) {
        this.ota_rom_version = ota_rom_version;
    }

    public int getInstitution_id() {
        return institution_id;
    }

    public void setInstitution_id(int institution_id) {
        this.institution_id = institution_id;
    }

    public int getAdd_id() {
        return add_id;
    }

    public void setAdd_id(int add_id) {
        this.add_id = add_id;
    }

    public String getOta_firmware_version() {
        return ota_firmware_version;
    }

    public void setOta_firmware_version(String ota_firmware_version) {
        this.ota_firmware_version = ota_firmware_version;
    }

    public String getOta_android_version() {
        return ota_android_version;
    }

    public void setOta_android_version(String ota_android_version) {
        this.ota_android_version = ota_android_version;
    }

    /**
     * Returns 0 for a record whose id was never assigned.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMdSign() {
        return mdSign;
    }

    public void setMdSign(String mdSign) {
        this.mdSign = mdSign;
    }

    public String getOta_rom_id() {
        return ota_rom_id;
    }

    public void setOta_rom_id(String ota_rom_id) {
        this.ota_rom_id = ota_rom_id;
    }

    /**
     * Returns the int form. A caller comparing it with DataInfo's String machine_type must convert
     * one side.
     */
    public int getMachine_type() {
        return machine_type;
    }

    public void setMachine_type(int machine_type) {
        this.machine_type = machine_type;
    }

    public int getOta_rom_type() {
        return ota_rom_type;
    }

    public void setOta_rom_type(int ota_rom_type) {
        this.ota_rom_type = ota_rom_type;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public String getOta_rom_name() {
        return ota_rom_name;
    }

    public void setOta_rom_name(String ota_rom_name) {
        this.ota_rom_name = ota_rom_name;
    }

    public int getOta_pub_type() {
        return ota_pub_type;
    }

    public void setOta_pub_type(int ota_pub_type) {
        this.ota_pub_type = ota_pub_type;
    }

    public int getIs_realgrade() {
        return is_realgrade;
    }

    public void setIs_realgrade(int is_realgrade) {
        this.is_realgrade = is_realgrade;
    }

    public String getOta_rom_present() {
        return ota_rom_present;
    }

    public void setOta_rom_present(String ota_rom_present) {
        this.ota_rom_present = ota_rom_present;
    }

    public String getModify_id() {
        return modify_id;
    }

    public void setModify_id(String modify_id) {
        this.modify_id = modify_id;
    }

    public String getAdd_name() {
        return add_name;
    }

    public void setAdd_name(String add_name) {
        this.add_name = add_name;
    }

    public String getSplit_package_version() {
        return split_package_version;
    }

    public void setSplit_package_version(String split_package_version) {
        this.split_package_version = split_package_version;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    /**
     * Strings are quoted and ints are not, so a null String prints as 'null', the same as the text
     * null. ota_rom_size appears last, matching its declaration order.
     */
    @Override
    public String toString() {
        return "ResultOtaUpdateInfoBean{" +
                "file_path='" + file_path + '\'' +
                ", modify_name='" + modify_name + '\'' +
                ", code='" + code + '\'' +
                ", ver_down_type=" + ver_down_type +
                ", modify_time='" + modify_time + '\'' +
                ", memo='" + memo + '\'' +
                ", ota_rom_version='" + ota_rom_version + '\'' +
                ", institution_id=" + institution_id +
                ", add_id=" + add_id +
                ", ota_firmware_version='" + ota_firmware_version + '\'' +
                ", ota_android_version='" + ota_android_version + '\'' +
                ", id=" + id +
                ", mdSign='" + mdSign + '\'' +
                ", ota_rom_id='" + ota_rom_id + '\'' +
                ", machine_type=" + machine_type +
                ", ota_rom_type=" + ota_rom_type +
                ", is_delete=" + is_delete +
                ", ota_rom_name='" + ota_rom_name + '\'' +
                ", ota_pub_type=" + ota_pub_type +
                ", is_realgrade=" + is_realgrade +
                ", ota_rom_present='" + ota_rom_present + '\'' +
                ", modify_id='" + modify_id + '\'' +
                ", add_name='" + add_name + '\'' +
                ", split_package_version='" + split_package_version + '\'' +
                ", add_time='" + add_time + '\'' +
                ", ota_rom_size='" + ota_rom_size + '\'' +
                '}';
    }
}
