/*
 * List item with view type 1 that passes its name to ThreatItem and keeps the
 * VulnerabilityDetailsFragment it belongs to.
 */
package com.bratavio.platform.scan.ui.antivirus;

class CardController extends ThreatItem
{

    final VulnerabilityDetailsFragment owner;

    public CardController(VulnerabilityDetailsFragment vulnerabilityDetailsFragment , String name)
    {
        super(name);
       this.owner = vulnerabilityDetailsFragment;
        
    }

    @Override
    public int getViewType()
    {   
        return 1;
    }


}
