package com.bytedance.ttgame.rn.model;

public class RnLoginBean {
    public boolean is_login;
}
