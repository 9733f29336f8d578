/*
 * Carries one page of results together with the numbers needed to ask for the next page. Callers
 * set every field through setters, and nothing here checks that the fields agree with each other.
 * Only the list, pageNumber, pages and queryId can be read back; perPage, offset, limit and total
 * have setters only.
 */
package org.renbenex.hapi.hd;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a vitals query: the records and the paging info to fetch the rest.
 */
public class MHResult {

    /**
     * Starts as an empty list, so getDataList returns null only after setDataList(null).
     */
    private List<MHHealthData> dataList = new ArrayList<MHHealthData>();
    private int pageNumber;
    private int perPage;
    private int pages;
    private int offset;
    private int limit;
    private int total;
    private String queryId;

    public List<MHHealthData> getDataList() {
        return dataList;
    }

    public void setDataList(List<MHHealthData> dataList) {
        this.dataList = dataList;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }
}
