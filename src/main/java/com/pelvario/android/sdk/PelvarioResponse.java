/*
 * Lists the outcomes of the synchronous record calls: Valid when the data was taken, otherwise one
 * constant that names the check that failed, such as GameplayNotCreated or a duplicate id.
 */
package com.pelvario.android.sdk;

/*
 * What the rawdata methods of the SDK return: Valid, or the
 * rule that the given data broke.
 */
public enum PelvarioResponse {
	Valid,
	GameplayNotCreated,
	NegativeInteger,
	JSONError,
	InvalidSubcontentUUID,
	EmptyElement,
	NonUniqueElementId,
	/**
	 * In the test, an addElements list whose second element is out of place returns this, while
	 * the element before it in the list is still recorded.
	 */
	InvalidElementPosition,
	InvalidElementSubcategory,
	InvalidElementType,
	InvalidElementSubType,
	InvalidElementDimension,
	EmptySound,
	EmptySoundsList,
	NonUniqueSoundId,
	EmptyField,
	EmptyArray,
	InvalidType,
	EmptyAnimation,
	AnimationNoElementRelated,
	AnimationNoSoundRelated,
	InvalidAnimationPosition,
	InvalidAnimationType,
	UnstartedAnimation,
	UnmatchedArrayDimensions,
	EmptyTarget,
	TargetNoElementRelated,
	SelfReferencedTarget,
	EmptyEvaluate,
	EvaluateNoElementRelated,
	TapNoElementRelated,
	TapNoSoundRelated,
	InvalidOutput,
	InvalidTapPosition,
	InvalidDraggingPosition,
	DraggingNoElementRelated,
	DraggingNoSoundRelated,
	InvalidMaxPosition,
	UnstartedDragging
}
