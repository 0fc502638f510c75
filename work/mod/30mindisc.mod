®MOD [30mindisc] 30 minute full disclosure¯
; full disclosure of the chosen hours, 30 minutes a page
[Full disclosure]
®PatientName¯  ®IdNo¯  ®DateRecorded¯
_d
