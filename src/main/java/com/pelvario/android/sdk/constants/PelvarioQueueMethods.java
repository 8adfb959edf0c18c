/*
 * Queue switches on these values in callSuccess and callFailure, with one case each, to pick the
 * SDK callback.
 */
package com.pelvario.android.sdk.constants;

/*
 * The requests that the SDK queues: each one tells the Queue
 * which callback of the SDK receives its answer.
 */
public enum PelvarioQueueMethods {
	ContentAppByUUID,
	PlayerByUUID,
	TutorByID,
	NewPlayer,
	NewAnonymousPlayer,
	RefreshPlayers,
	CreateGameplay,
	CloseGameplay,
	Login,
	Logout,
	SendVideoRawdata,
	SendEbookRawdata,
	SendGameRawdata
}
