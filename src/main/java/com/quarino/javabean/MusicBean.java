/*
 * Plain mutable record pairing a music name with an integer level, with accessors and a toString
 * that prints both fields.
 */
package com.quarino.javabean;

/**
 * Description: 音乐
 */
public class MusicBean {
    private String musicname;
    private int level;

    public MusicBean() {

    }

    /**
     * The no-argument constructor leaves musicname null and level 0 until the setters run.
     */
    public MusicBean(String musicname, int level) {
        this.musicname = musicname;
        this.level = level;
    }

    public String getMusicname() {
        return musicname;
    }

    public void setMusicname(String musicname) {
        this.musicname = musicname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "MusicBean{" +
                "musicname='" + musicname + '\'' +
                ", level=" + level +
                '}';
    }
}
