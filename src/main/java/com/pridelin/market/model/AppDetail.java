package com.pridelin.market.model;

import java.util.ArrayList;

/** The detail JSON of one app: its description, its screenshot thumbnails and their big images. */
public class AppDetail {
    public String description;
    public ArrayList<String> screenshots = new ArrayList<String>(), screenshotInfo = new ArrayList<String>();
}
