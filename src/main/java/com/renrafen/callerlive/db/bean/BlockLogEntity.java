/*
 * One row per blocked call; rows can be built with the full constructor or with the empty one and
 * the setters.
 */
package com.renrafen.callerlive.db.bean;

/**
 * A blocked call: the number, why it was blocked (BlockDetector's type) and its call log id.
 */
public class BlockLogEntity {
    /**
     * A boxed Long that may be null, unlike the primitive block_type, which starts at zero.
     */
    private Long id;
    private String phone_number;
    /**
     * An int code, zero on an object made with the empty constructor.
     */
    private int block_type;
    /**
     * Held as text, not as a number.
     */
    private String call_log_id;

    public BlockLogEntity(Long id, String phone_number, int block_type, String call_log_id) {
        this.id = id;
        this.phone_number = phone_number;
        this.block_type = block_type;
        this.call_log_id = call_log_id;
    }

    public BlockLogEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public int getBlock_type() {
        return block_type;
    }

    public void setBlock_type(int block_type) {
        this.block_type = block_type;
    }

    public String getCall_log_id() {
        return call_log_id;
    }

    public void setCall_log_id(String call_log_id) {
        this.call_log_id = call_log_id;
    }
}
