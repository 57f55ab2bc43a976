// Stand-in for the signature pad maker's Java API, which drives a device that cannot be had here.
package de.melrobex.STPad.api.events;

public interface SigPadListener {

	void errorOccurred(ErrorOccurredEvent event);

	void hotSpotTriggered(HotSpotTriggeredEvent event);

	void imageAdded(ImageAddedEvent event);

	void imagesRemoved(ImagesRemovedEvent event);

	void signDataAdded(SignDataAddedEvent event);

	void signDataRemoved(SignDataRemovedEvent event);

	void standbyImageChanged(StandbyImageChangedEvent event);

	void standbyImageDisplayed(StandbyImageDisplayedEvent event);
}
