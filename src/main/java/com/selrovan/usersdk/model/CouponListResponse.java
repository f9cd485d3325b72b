/*
 * Plain holder for a gift list response: status and message, paging numbers, an ongoing count and
 * the packs.
 */
package com.selrovan.usersdk.model;

import java.util.List;

/**
 * 礼包（活动）列表响应：status、message 与 data 中的 size（总数）、start、end、ongoingCount、list（礼包）
 */
public class CouponListResponse {

    public int status;

    public String message;

    public int total;

    public int start;

    public int end;

    public int ongoingCount;

    public List<GiftPack> gifts;
}
