®MOD [narrative] Narrative¯
; front page: a narrative of the recording, with the ST results
[Patient]
Name: ®PatientName¯  ID: ®IdNo¯  Recorder: ®RecorderNo¯
[Narrative]
The recording began on ®DateRecorded¯ at ®TapeTimeBeg¯ and lasted ®TapeTimeTotal¯.
ST elevation lasted ®StElevationTime¯, the greatest on channel ®StMaxElevationCh¯ at ®StMaxElevationTime¯.
ST depression lasted ®StDepressionTime¯, the greatest on channel ®StMaxDepressionCh¯ at ®StMaxDepressionTime¯.
  The predominant rhythm was sinus.
Physician: ®Physician¯
