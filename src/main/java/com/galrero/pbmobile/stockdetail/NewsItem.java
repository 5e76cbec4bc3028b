/*
 * Holds one news entry's identifiers, publication time, title and numeric type as public fields
 * with setters. getPubTime is the only getter, and toString prints all five fields on one line.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * 公告信息
 *
 */
public class NewsItem {
	public String seq;
	public String newsId;
	public String pubTime;
	public String title;
	public int type;
	
	public void setSeq(String seq) {
		this.seq = seq;
	}
	@Override
	public String toString() {
		return "News [SEQ=" + seq + ", NewsID=" + newsId + ", PubTime="
				+ pubTime + ", Title=" + title + ", Type=" + type + "]";
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getPubTime() {
		return pubTime;
	}
	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}
