package com.tellelin.channel;

/**
 * One radio station as the lists, the mini player and the two tables use it. The name is the key
 * the tables match on.
 */
public class Channel {

    private final String name;
    private final String city;
    private final String countryCode;
    private final String genre;
    private final String urlImage;
    private String urlDirection;

    public Channel(String name, String city, String countryCode, String genre, String urlImage, String urlDirection) {
        this.name = name;
        this.city = city;
        this.countryCode = countryCode;
        this.genre = genre;
        this.urlImage = urlImage;
        this.urlDirection = urlDirection;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getGenre() {
        return genre;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlDirection() {
        return urlDirection;
    }

    public void setUrlDirection(String urlDirection) {
        this.urlDirection = urlDirection;
    }
}
