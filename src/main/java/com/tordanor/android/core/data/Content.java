/*
 * Holds one page of a paged server answer: Jackson fills the item list and the page counters
 * through the setters and drops any field it doesn't know. The list starts empty, so getContent
 * gives a list rather than null unless setContent is handed null.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of items as the server sends it: the items and where the page stands.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Content<T> {

    /**
     * setContent replaces this list and doesn't merge into it; an answer that lacks the field
     * keeps this empty list.
     */
    private List<T> content = new ArrayList<>();
    private int number;
    private int totalElements;
    private int totalPages;
    private int numberOfElements;

    public Content() {
    }

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public void setNumberOfElements(int numberOfElements) {
        this.numberOfElements = numberOfElements;
    }
}
