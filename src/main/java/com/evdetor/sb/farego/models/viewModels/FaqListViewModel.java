/*
 * Holds the FAQITEMS array of FaqViewModel entries.
 */
package com.evdetor.sb.farego.models.viewModels;

public class FaqListViewModel {
    public FaqViewModel[] FAQITEMS;
}
