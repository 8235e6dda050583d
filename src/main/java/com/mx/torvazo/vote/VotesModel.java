/*
 * Holds one vote entry, with every field stored as a String. Counts default to "0" and end_flag
 * defaults to "0", which VotesAdapter colours orange; the other fields default to empty strings.
 * The setters store whatever they are given without checks.
 */
package com.mx.torvazo.vote;

import java.io.Serializable;

public class VotesModel implements Serializable {
	
	private String vote_id="";
	private String vote_title = "";
	private String vote_url = "";
	/**
	 * The counts stay as text because the adapter only joins them with labels and never parses
	 * them.
	 */
	private String view_num = "0";
	private String vote_num = "0";
	private String pic_url = "";					
	private String vote_desc = "";
	/**
	 * "0" is the one end_flag value VotesAdapter colours orange.
	 */
	private String end_flag = "0";
	private String end_flag_desc = "";
	public String getVote_id() {
		return vote_id;
	}
	public void setVote_id(String vote_id) {
		this.vote_id = vote_id;
	}
	public String getVote_title() {
		return vote_title;
	}
	public void setVote_title(String vote_title) {
		this.vote_title = vote_title;
	}
	public String getVote_url() {
		return vote_url;
	}
	public void setVote_url(String vote_url) {
		this.vote_url = vote_url;
	}
	public String getView_num() {
		return view_num;
	}
	public void setView_num(String view_num) {
		this.view_num = view_num;
	}
	public String getVote_num() {
		return vote_num;
	}
	public void setVote_num(String vote_num) {
		this.vote_num = vote_num;
	}
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public String getVote_desc() {
		return vote_desc;
	}
	public void setVote_desc(String vote_desc) {
		this.vote_desc = vote_desc;
	}
	public String getEnd_flag() {
		return end_flag;
	}
	public void setEnd_flag(String end_flag) {
		this.end_flag = end_flag;
	}
	public String getEnd_flag_desc() {
		return end_flag_desc;
	}
	public void setEnd_flag_desc(String end_flag_desc) {
		this.end_flag_desc = end_flag_desc;
	}
	
}
